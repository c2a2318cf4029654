/*
 * Runs CleanURL and reads its [RESULT] file. URL holds the scheme, host and optional port, FULLURL
 * adds the path, and PROTOCOL, PORT, HOST and PATH are split out. Normal mode strips the given
 * webapp, the trailing slash and port 443, while container mode keeps variable URLs intact.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanURLTest {

	@TempDir
	Path dir;

	@Test
	void stripsWebappSlashAndDefaultPort() throws Exception {
		Path result = dir.resolve("result.txt");
		assertEquals(0, MainRunner.run(CleanURL.class, "https://srv.example.com:443/3dspace/", "3dspace",
				result.toString()).exitCode());
		// Port 443 is dropped from URL and FULLURL but still reported in PORT; the webapp named in
		// the second argument is removed from FULLURL while PATH still names it.
		assertEquals(List.of("[RESULT]", "URL=https://srv.example.com", "FULLURL=https://srv.example.com",
				"PROTOCOL=https", "PORT=443", "HOST=srv.example.com", "PATH=3dspace"), Files.readAllLines(result));
	}

	@Test
	void containerModeSplitsVariableUrl() throws Exception {
		Path result = dir.resolve("result.txt");
		// A fully variable URL defaults PROTOCOL to https, and its ${...} parts land in HOST, PORT
		// and PATH unchanged; no webapp argument is passed.
		assertEquals(0, MainRunner.run(Map.of("DS_CONTAINER_BUILD", "1"), CleanURL.class, "${HOST}:${PORT}/${APP}",
				result.toString()).exitCode());
		assertEquals(List.of("[RESULT]", "URL=${HOST}:${PORT}", "FULLURL=${HOST}:${PORT}/${APP}", "PROTOCOL=https",
				"PORT=${PORT}", "HOST=${HOST}", "PATH=${APP}"), Files.readAllLines(result));
	}

	@Test
	void containerModeDropsOnlyPort443() throws Exception {
		Path result = dir.resolve("result.txt");
		for (String port : new String[] { "443", "4433" }) {
			String kept = port.equals("443") ? "" : ":" + port;
			assertEquals(0, MainRunner.run(Map.of("DS_CONTAINER_BUILD", "1"), CleanURL.class,
					"https://srv.example.com:" + port + "/app/", result.toString()).exitCode());
			assertEquals(List.of("[RESULT]", "URL=https://srv.example.com" + kept,
					"FULLURL=https://srv.example.com" + kept + "/app", "PROTOCOL=https", "PORT=" + port,
					"HOST=srv.example.com", "PATH=app"), Files.readAllLines(result));
		}
	}

	@Test
	void rejectedUrlStillReplacesResultFile() throws Exception {
		Path result = Files.writeString(dir.resolve("result.txt"), "URL=https://earlier.example.com\n");
		assertEquals(0, MainRunner.run(CleanURL.class, "https://my host/app", "app", result.toString()).exitCode());
		// A host with a space is rejected, but the exit code stays 0 and the earlier file is
		// overwritten with null fields, PORT 443 and an empty PATH.
		assertEquals(List.of("[RESULT]", "URL=null", "FULLURL=null", "PROTOCOL=null", "PORT=443", "HOST=null", "PATH="),
				Files.readAllLines(result));
	}
}
