/*
 * Generates an mql script with Server, with BinPath and TargetPath pointing at the stubs
 * directory. It then runs DBInspection with that home, an install file and a query name, and
 * checks the output the script produces.
 */
package installer.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import installer.util.MainRunner;
import installer.util.command.Server;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBInspectionTest {

	@TempDir
	Path dir;

	@Test
	void runsQueryThroughGeneratedMqlScript() throws Exception {
		// The path is made absolute so the paths written into the script resolve wherever it runs.
		String stubs = Path.of("stubs").toAbsolutePath().toString();
		Path info = Files.writeString(dir.resolve("CSRInstall.info"),
				"OSDS_2=linux_a64\nBinPath=" + stubs + "\nTargetPath=" + stubs + "\nJavaDMOption=-Dmode=test\n");
		assertEquals(0, MainRunner.run(Server.class, info.toString(), dir.toString(), "mql").exitCode());
		// Only the first line of the install file is used as the install name.
		Path install = Files.writeString(dir.resolve("install.txt"), "MyInstall\nignored\n");

		MainRunner.Result result = MainRunner.run(DBInspection.class, "-home", dir.toString(), "-install",
				install.toString(), "-query", "LIST_PERSON");
		assertEquals(0, result.exitCode());
		// The query name LIST_PERSON becomes the command list person, and the JavaDMOption value
		// reaches the stub.
		assertTrue(result.out().contains("install: MyInstall\ncommand: list person\n"));
		assertTrue(result.out().contains("-Dmode=test"));

		result = MainRunner.run(DBInspection.class, "-home", dir.toString(), "-install", install.toString(), "-query",
				"");
		assertEquals(1, result.exitCode());
		// An empty query exits 1, and the stub's message is the only output.
		assertEquals("mql: no command given with -c\n", result.out());
	}
}
