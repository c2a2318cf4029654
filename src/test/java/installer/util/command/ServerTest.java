/*
 * Runs Server with an info file, an output directory and a command name; it loads the info file
 * and writes an executable launcher script named after the command in lower case. The tests
 * compare the script's lines with the info values and Common's sizes. They also check that an
 * unknown command or an unreadable info file exits 1 and writes no script.
 */
package installer.util.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import installer.util.Common;
import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {

	@TempDir
	Path dir;

	@Test
	void writesMqlScriptFromInfoFileAndCommon() throws Exception {
		// LogPath and JavaXmsoOption are absent, so they read as empty.
		Path info = Files.writeString(dir.resolve("CSRInstall.info"), """
				OSDS_2=linux_a64
				BinPath=/opt/csr/bin
				TargetPath=/opt/csr
				DSCopyright=Copyright Example
				SharedLibVar=LD_LIBRARY_PATH
				SharedLibs=/opt/csr/lib
				JavaDMOption=-Dmode=server
				""");
		// The command is given as MQL, yet the script is named mql.
		assertEquals(0, MainRunner.run(Server.class, info.toString(), dir.toString(), "MQL").exitCode());

		Path mql = dir.resolve("mql");
		String script = Files.readString(mql);
		assertTrue(Files.isExecutable(mql));
		assertTrue(script.contains("# Copyright Example\n"));
		assertTrue(script.contains(". /opt/csr/bin/mxEnv.sh\n"));
		// The shared-library lines are written commented out.
		assertTrue(script.contains("#LD_LIBRARY_PATH=/opt/csr/lib\n#export LD_LIBRARY_PATH\n"));
		// Options come in the order Xss, Xms, Xmx, JavaDMOption; for linux_a64 this reads -Xss1m
		// -Xms128m -Xmx1024m -Dmode=server.
		assertTrue(script.contains("MX_JAVA_OPTIONS=\"-Xss" + Common.getXss(Common.OSDS.linux_a64) + " -Xms"
				+ Common.getXms() + " -Xmx" + Common.getXmx() + " -Dmode=server\"\n"));
		// The binary path is TargetPath, then OSDS_2, then code/bin/mql.
		assertTrue(script.contains("exec /opt/csr/linux_a64/code/bin/mql \"${@-}\"\n"));
	}

	@Test
	void unknownCommandExitsOneWithoutScript() throws Exception {
		Path info = Files.writeString(dir.resolve("CSRInstall.info"), "OSDS_2=linux_a64\n");
		assertEquals(1, MainRunner.run(Server.class, info.toString(), dir.toString(), "psql").exitCode());
		assertFalse(Files.exists(dir.resolve("psql")));
	}

	@Test
	void unreadableInfoFileExitsOne() throws Exception {
		// The missing file makes CSRProp print its ERROR line to standard output and exit before
		// any script is written.
		MainRunner.Result result = MainRunner.run(Server.class, dir.resolve("missing.info").toString(),
				dir.toString(), "mql");
		assertEquals(1, result.exitCode());
		assertTrue(result.out().startsWith("ERROR:"));
		assertFalse(Files.exists(dir.resolve("mql")));
	}
}
