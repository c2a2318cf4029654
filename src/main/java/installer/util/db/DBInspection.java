/*
 * Runs one query through the mql tool under a given home directory and relays its output. main
 * reads the home directory, a file whose first line names the install, and a query from argument
 * positions 1, 3 and 5. It builds a single command line, runs it through the platform shell with
 * the home directory in the child environment, echoes stdout then stderr to stdout, and exits with
 * the tool's status.
 */
package installer.util.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

public class DBInspection {
  public static void main(String[] args) throws IOException, InterruptedException {
    String matrixHome = args[1];
    String csrInstallPath = args[3];
    String queryCommand = args[5];
    boolean isWin = false;

    if (System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH).contains("win")) {
      isWin = true;
    }
    // The two aliases become quoted phrases so the shell passes each as one argument after -c;
    // other values go in unchanged.
    if (queryCommand.equals("LIST_PERSON")) {
      queryCommand = "\"list person\"";
    }
    if (queryCommand.equals("LIST_VAULT")) {
      queryCommand = "\"list vault\"";
    }

    ProcessBuilder processBuilder = new ProcessBuilder();

    Map<String, String> environment = processBuilder.environment();
    environment.put("MATRIXHOME", matrixHome);

    String strDBName = "";
    try (BufferedReader bufReader = new BufferedReader(new FileReader(csrInstallPath))) {
      strDBName = bufReader.readLine();
    }

    String cmd = matrixHome + File.separator + "mql";
    StringBuilder arg = new StringBuilder();
    arg.append("-t").append(" ").append("-d").append(" ").append("-install").append(" ").append(strDBName)
        .append(" ").append("-c").append(" ").append(queryCommand);

    cmd = cmd + " " + arg.toString();
    // Handing the whole line to cmd /c or /bin/sh -c lets the shell split it into the tool's
    // arguments.
    if (isWin) {
      processBuilder.command("cmd", "/c", cmd);
    } else {
      processBuilder.command("/bin/sh", "-c", cmd);
    }

    if (!isWin) {
      environment.put("HOME", matrixHome);
      environment.put("LD_LIBRARY_PATH", matrixHome);
    }

    // The environment entries put above take effect now, when the process starts.
    Process process = processBuilder.start();
    String line;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      while ((line = reader.readLine()) != null) {
        System.out.println(line);
      }
    }

    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
      while ((line = reader.readLine()) != null) {
        System.out.println(line);
      }
    }

    System.exit(process.waitFor());
  }
}
