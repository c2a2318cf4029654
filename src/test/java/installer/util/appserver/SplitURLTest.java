/*
 * Runs SplitURL on a single URL and checks the RES, HOST and PORT lines of its result file.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitURLTest {

	@TempDir
	Path dir;

	/**
	 * Every case exits 0, KO ones included, so the outcome shows only in the file.
	 */
	private List<String> split(String url) throws Exception {
		Path result = dir.resolve("result.txt");
		assertEquals(0, MainRunner.run(SplitURL.class, url, result.toString()).exitCode());
		return Files.readAllLines(result);
	}

	@Test
	void httpsUrlWithoutPortGetsDefaultPort() throws Exception {
		assertEquals(List.of("[RESULT]", "RES=OK", "HOST=srv.example.com", "PORT=443"),
				split("https://srv.example.com/app"));
	}

	@Test
	void variablePairKeepsVariables() throws Exception {
		// A pair of $ variables is accepted and kept literally.
		assertEquals(List.of("[RESULT]", "RES=OK", "HOST=$HOST", "PORT=$PORT"), split("$HOST:$PORT"));
	}

	@Test
	void otherInputIsKo() throws Exception {
		// A host and port without a scheme is KO, unlike the variable pair.
		assertEquals(List.of("[RESULT]", "RES=KO"), split("srv.example.com:8080"));
	}
}
