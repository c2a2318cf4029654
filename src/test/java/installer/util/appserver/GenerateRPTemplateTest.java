/*
 * Runs GenerateRPTemplate with a config path, a forwarded port, a first webapp with its backend
 * host and port, a second webapp with its port, and a regex-escaped domain. It then checks the
 * Location blocks written.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateRPTemplateTest {

	@TempDir
	Path dir;

	@Test
	void writesCasAndNoCasBlocks() throws Exception {
		// The old content must be replaced, because the first block has to start the file.
		Path conf = Files.writeString(dir.resolve("rp.conf"), "old content\n");
		assertEquals(0, MainRunner.run(GenerateRPTemplate.class, conf.toString(), "8443", "3dspace", "mcs.example.com",
				"8070", "3dspace-nocas", "8080", "example\\.com").exitCode());
		String text = Files.readString(conf);
		// Two Location blocks give three pieces after splitting on the closing tag; the last piece
		// is whatever follows the second block.
		String[] blocks = text.split("</Location>");
		assertEquals(3, blocks.length);
		assertTrue(blocks[0].startsWith("<Location /3dspace>\n"));
		assertTrue(blocks[0].contains("RequestHeader set X-Forwarded-Port \"8443\"\n"));
		assertTrue(blocks[0].contains("ProxyPass http://mcs.example.com:8070/3dspace\n"));
		// The domain argument goes into the Origin pattern as given, so its escaped dot stays
		// escaped.
		assertTrue(blocks[0].contains("SetEnvIf Origin \"^http(s):\\/\\/(.+\\.)?(example\\.com)(:\\d{1,5})?$\""));
		assertTrue(blocks[1].contains("<Location /3dspace-nocas>\n"));
		assertTrue(blocks[1].contains("ProxyPass http://mcs.example.com:8080/3dspace-nocas\n"));
		assertTrue(blocks[1].contains("(example\\.com)"));
	}
}
