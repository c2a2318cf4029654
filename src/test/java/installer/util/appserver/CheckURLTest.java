/*
 * Runs CheckURL with a URL, a mode word and a result file, then checks the exit code and the
 * [RESULT] lines. A valid dashboard URL passes every check and yields hostname, path, port,
 * subdomain and a mepreferences URL. Each failing input maps to its own ERROR value and exit code,
 * and two environment switches change the outcome.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckURLTest {

	@TempDir
	Path dir;

	@Test
	void goodDashboardUrlWritesFieldsAndMepreferences() throws Exception {
		Path result = dir.resolve("URLChecker_3DDashboardURL.txt");
		assertEquals(0, MainRunner.run(CheckURL.class, "https://dash.example.com:8443/3ddashboard/", "HOST_PATH",
				result.toString()).exitCode());
		// Here SUBDOMAIN is the host without its first label, PATH loses its slashes, and
		// MEPREFERENCES_URL keeps scheme, host and port but swaps the path.
		assertEquals(List.of("[RESULT]", "CHECK_TRAILING_SPACES=true", "CHECK_URL=true", "CHECK_PATH=true",
				"CHECK_HOST=true", "CHECK_NOURI=true", "HOSTNAME=dash.example.com", "PATH=3ddashboard", "PORT=8443",
				"SUBDOMAIN=example.com", "ERROR=NO_ERROR",
				"MEPREFERENCES_URL=https://dash.example.com:8443/mepreferences"), Files.readAllLines(result));
	}

	@Test
	void eachErrorMapsToItsExitCode() throws Exception {
		Path result = dir.resolve("result.txt");
		// Each row holds the URL, the mode, the expected exit code and the expected ERROR value;
		// the result file is reused, so each assertion reads the run just made.
		String[][] cases = { { "ftp://srv.example.com/app", "HOST", "1", "WRONG_URL" },
				{ "https://srv.example.com:abc/app", "HOST", "1", "WRONG_URL" },
				{ "https://localhost/app", "HOST", "2", "WRONG_HOST" },
				{ "https://srv.example.com/a/b", "PATH", "3", "WRONG_PATH" },
				{ "https://srv.example.com/app", "NOURI", "4", "URI_DETECTED" },
				{ "https://srv.example.com/app ", "HOST", "5", "TRAILING_SPACES" } };
		for (String[] c : cases) {
			assertEquals(Integer.parseInt(c[2]), MainRunner.run(CheckURL.class, c[0], c[1], result.toString()).exitCode(), c[0]);
			assertTrue(Files.readAllLines(result).contains("ERROR=" + c[3]), c[0]);
		}
		// With DS_CONTAINER_BUILD set, a URL holding $ without braces is rejected with exit 8.
		assertEquals(8, MainRunner.run(Map.of("DS_CONTAINER_BUILD", "1"), CheckURL.class, "$HOST/app", "HOST",
				result.toString()).exitCode());
		assertTrue(Files.readAllLines(result).contains("ERROR=WRONG_URL_DOLLAR_BUT_NOBRACE"));
	}

	@Test
	void noUrlValidationExitsZeroButWritesTheError() throws Exception {
		Path result = dir.resolve("result.txt");
		// DSY_NO_URL_VALIDATION turns the rejection into exit 0, yet the ERROR line is still
		// written.
		assertEquals(0, MainRunner.run(Map.of("DSY_NO_URL_VALIDATION", "1"), CheckURL.class, "ftp://srv.example.com",
				"HOST", result.toString()).exitCode());
		assertTrue(Files.readAllLines(result).contains("ERROR=WRONG_URL"));
	}
}
