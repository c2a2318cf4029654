package installer.util.command;

import installer.util.CSRProp;
import installer.util.Common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * This class contains the main method to generate the defined server command
 * script e.g. 'mql' based on CSRInstall.info.
 * 
 */
public class Server {

	// Command definition

	/** Command 'mql'. */
	static String MQL = "mql";
	/**
	 * Output file name for 'mql'. getCmdFilename matches case-insensitively, so "MQL" still
	 * produces a file named "mql".
	 */
	static String MQL_FILENAME = "mql";

	/**
	 * Main entry point.
	 * 
	 * @param args Arguments.
	 */
	public static void main(String[] args) {

		int argInfo = 0;
		int argDir = 1;
		int argCom = 2;

		// Check number of argument
		if (args.length != 3) {
			System.out.println("Usage: generate server command script based on CSRInstall.info");
			System.out.println(" java " + Server.class.getName() + " CSRInstall.info_path script_dir cmd_name");
			// Usage errors exit with 100 and every other failure exits with 1.
			System.exit(100);
		}

		// Load CSRInstall.info
		CSRProp.load(args[argInfo]);

		// Check script directory
		String scriptDir = args[argDir];
		File file = new File(scriptDir);
		if (!file.exists() || !file.isDirectory()) {
			System.out.println("ERROR: the script dirctory (" + scriptDir + ") does not exist.");
			System.exit(1);
		}

		// Check command name
		String cmdName = args[argCom];
		String filename = getCmdFilename(cmdName);
		// An empty filename is how getCmdFilename reports an unknown command.
		if (filename.equalsIgnoreCase("")) {
			System.out.println("ERROR: unknow command name (" + cmdName + ").");
			System.exit(1);
		} else {
			file = new File(scriptDir, filename);
			PrintWriter writer;
			try {
				// Any existing script is deleted and recreated, so it is replaced rather than
				// added to.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				writer = new PrintWriter(new FileWriter(file));
				create(cmdName, writer);
				writer.close();

				// Permissions are set after the writer is closed. All users can read and execute,
				// and only the owner can write.
				file.setReadable(true, false);
				file.setWritable(true);
				file.setExecutable(true, false);
			} catch (Exception e) {
				System.out.println(e);
				System.exit(1);
			}
		}
	}

	/**
	 * Returns the filename from the command name.
	 * 
	 * @param cmdName Command name.
	 * @return Filename or an empty string.
	 */
	static String getCmdFilename(String cmdName) {
		String param = "";

		if (cmdName.equalsIgnoreCase(MQL)) {
			param = MQL_FILENAME;
		}

		return param;
	}

	/**
	 * Creates a command script.
	 * 
	 * @param cmdName Command name.
	 * @param writer  Writer.
	 * @throws Exception Unspecified exceptions.
	 */
	static void create(String cmdName, PrintWriter writer) throws Exception {
		// Unknown names write nothing here. main rejects them earlier through getCmdFilename, so
		// the two checks must accept the same names.
		if (cmdName.equalsIgnoreCase(MQL)) {
			mql(writer);
		}
	}

	/**
	 * Creates 'mql' script.
	 * 
	 * @param writer Writer.
	 * @throws Exception Unspecified exceptions.
	 */
	static void mql(PrintWriter writer) throws Exception {
		writer.println("""
				#! /bin/sh
				#
				# mql -- Bourne shell script starting matrix query language interpreter.
				#
				# Usage: - mql [options]
				#
				# %s
				#
				. %s/mxEnv.sh

				""".formatted(CSRProp.DSCopyright, CSRProp.BinPath));

		// The shared library setting is written commented out.
		writer.println("#" + CSRProp.SharedLibVar + "=" + CSRProp.SharedLibs);
		writer.println("#export " + CSRProp.SharedLibVar);

		// "${@-}" passes every script argument to mql, and exec replaces the shell process.
		// JavaXmsoOption and JavaDMOption are joined with no space between them.
		writer.println("""
				MX_JAVA_OPTIONS="-Xss%s -Xms%s -Xmx%s %s%s"
				export MX_JAVA_OPTIONS
				exec %s/%s/code/bin/mql "${@-}"
				exit 0
				""".formatted(Common.getXss(CSRProp.OSDS_2), Common.getXms(), Common.getXmx(), CSRProp.JavaXmsoOption,
				CSRProp.JavaDMOption, CSRProp.TargetPath, CSRProp.OSDS_2));
	}
}
