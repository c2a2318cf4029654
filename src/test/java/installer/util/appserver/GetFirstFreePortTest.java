/*
 * Runs GetFirstFreePort on a min and max port and reads the chosen port from standard output; the
 * tool exits with 255 when no port qualifies.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import installer.util.MainRunner;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class GetFirstFreePortTest {

	@Test
	void skipsHeldPortAndExcludedNarrowsRange() throws Exception {
		// Binding port 0 takes a port chosen by the OS and holds it for the whole block, so the
		// tool has to skip it and print port + 1.
		try (ServerSocket held = new ServerSocket(0)) {
			int port = held.getLocalPort();
			MainRunner.Result result = MainRunner.run(GetFirstFreePort.class, "" + port, "" + (port + 1));
			assertEquals(0, result.exitCode());
			assertEquals("" + (port + 1), result.out());
			// Excluded leaves only the held port between the two ends.
			assertEquals(255, MainRunner.run(GetFirstFreePort.class, "" + (port - 1), "" + (port + 1), "excluded")
					.exitCode());
		}
	}

	@Test
	void minAboveMaxExits255() throws Exception {
		// A reversed range holds no candidate.
		assertEquals(255, MainRunner.run(GetFirstFreePort.class, "9000", "8000").exitCode());
	}
}
