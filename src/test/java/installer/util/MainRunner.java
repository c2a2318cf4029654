/*
 * Launches a class's main in a separate JVM on target/classes and captures its standard output and
 * exit code, so tests can assert on both even though the program calls System.exit. Standard error
 * goes to the test's own console.
 */
package installer.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a program's main in a child JVM, as its users do: every main ends in System.exit.
 */
public class MainRunner {

	/** Exit code and standard output of one run. */
	public record Result(int exitCode, String out) {
	}

	public static Result run(Class<?> main, String... args) throws IOException, InterruptedException {
		return run(Map.of(), main, args);
	}

	/** Runs main with the given environment; the DS switches of the caller's own are left out. */
	public static Result run(Map<String, String> env, Class<?> main, String... args)
			throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes", main.getName()));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT);
		// Removing every inherited variable that starts with DS keeps switches set in the test's
		// own environment, such as DS_CONTAINER_BUILD, from changing results; a test adds them
		// back through env.
		builder.environment().keySet().removeIf(key -> key.startsWith("DS"));
		builder.environment().putAll(env);
		Process process = builder.start();
		// Output is read to the end before waitFor, so the child never blocks on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.waitFor(), out);
	}
}
