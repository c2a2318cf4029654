/*
 * Runs Generator with an info file, an output path and optional flags, then parses the logback XML
 * it writes, so a malformed file fails the test. The layout follows OSDS_2. linux_a64 writes file
 * elements built from trace variables. The Windows platforms write no file elements and turn
 * backslashes from the info file into forward slashes. The -fcsinstall flag trims the output.
 */
package installer.util.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class GeneratorTest {

	@TempDir
	Path dir;

	/** Runs Generator on an info file holding the given lines and parses what it writes. */
	private Document generate(String info, String... option) throws Exception {
		Path infoFile = Files.writeString(dir.resolve("CSRInstall.info"), info);
		Path out = dir.resolve("logback.xml");
		// The info and output paths always come first, then any options.
		String[] args = Stream.concat(Stream.of(infoFile.toString(), out.toString()), Stream.of(option))
				.toArray(String[]::new);
		assertEquals(0, MainRunner.run(Generator.class, args).exitCode());
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out.toFile());
	}

	@Test
	void oldLayoutIsWellFormedWithFileElements() throws Exception {
		NodeList files = generate("OSDS_2=linux_a64\nLogPath=/var/log\n").getElementsByTagName("file");
		// linux_a64 yields six file elements; the first builds the trace file name from variables,
		// with 3DXServer as the fallback.
		assertEquals(6, files.getLength());
		assertEquals("${MX_TRACE_FILE_PATH}/${MX_TRACE_FILE_NAME:-3DXServer}_${kernelName}.log",
				files.item(0).getTextContent());
	}

	@Test
	void windowsLayoutWritesSlashedPathsAndNoFileElements() throws Exception {
		// After Java string escapes, BinPath in the file is C:\csr\bin, and it must come back as
		// C:/csr/bin.
		Document doc = generate("OSDS_2=win_b64\nBinPath=C:\\csr\\bin\nLogPath=C:\\logs\n");
		assertEquals(0, doc.getElementsByTagName("file").getLength());
		assertEquals("C:/csr/bin/enovia.ini",
				doc.getElementsByTagName("property").item(0).getAttributes().getNamedItem("file").getNodeValue());
		assertTrue(doc.getElementsByTagName("fileNamePattern").item(0).getTextContent().startsWith("C:/logs/"));
	}

	@Test
	void fcsinstallLeavesOutMonitoringAuditAndIncludes() throws Exception {
		// intel_a gets the same Windows path handling; -fcsinstall leaves three appenders, no
		// include elements and no Monitoring text.
		Document doc = generate("OSDS_2=intel_a\nBinPath=C:\\bin\nLogPath=C:\\logs\n", "-fcsinstall");
		assertEquals(3, doc.getElementsByTagName("appender").getLength());
		assertEquals(0, doc.getElementsByTagName("include").getLength());
		assertFalse(Files.readString(dir.resolve("logback.xml")).contains("Monitoring"));
	}
}
