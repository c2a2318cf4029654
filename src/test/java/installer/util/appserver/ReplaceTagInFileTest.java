/*
 * Runs ReplaceTagInFile with a target file, a content file and a tag, and checks that the line
 * holding the tag is replaced in place by the content lines.
 */
package installer.util.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import installer.util.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplaceTagInFileTest {

	@TempDir
	Path dir;

	@Test
	void replacesTaggedLineAndKeepsOthers() throws Exception {
		// The tag sits mid-line after spaces, and the whole line, indentation and trailing text
		// included, is replaced.
		Path file = Files.writeString(dir.resolve("httpd.conf"), "first\n  #@TAG@# here\nlast\n");
		Path content = Files.writeString(dir.resolve("content.txt"), "one\ntwo\n");
		assertEquals(0, MainRunner.run(ReplaceTagInFile.class, file.toString(), content.toString(), "#@TAG@#")
				.exitCode());
		assertEquals("first\none\ntwo\nlast\n", Files.readString(file));
	}

	@Test
	void emptyTagExitsOneAndLeavesFile() throws Exception {
		// The file has no trailing newline, so comparing the full text also shows it was never
		// rewritten.
		Path file = Files.writeString(dir.resolve("httpd.conf"), "first\nlast");
		Path content = Files.writeString(dir.resolve("content.txt"), "one\n");
		assertEquals(1, MainRunner.run(ReplaceTagInFile.class, file.toString(), content.toString(), "").exitCode());
		assertEquals("first\nlast", Files.readString(file));
	}
}
