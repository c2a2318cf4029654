/*
 * Reads a Key=Value info file once into a map, then copies the known keys into public static
 * fields that the rest of the installer reads after load returns. These fields are global state,
 * so load must run before any of them is read, and a second call overwrites every one of them.
 */
package installer.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Values of CSRInstall.info, read from its Key=Value lines: the key names the field and the value
 * is kept as it stands up to the end of the line, backslashes included.
 */
public class CSRProp {

	public static Common.OSDS OSDS_2;
	public static String BinPath;
	public static String TargetPath;
	public static String LogPath;
	public static String DSCopyright;
	public static String SharedLibVar;
	public static String SharedLibs;
	public static String JavaXmsoOption;
	public static String JavaDMOption;

	/**
	 * Loads CSRInstall.info. Lines without '=' are skipped and an absent key reads as an empty
	 * string; a file that cannot be read, or an unknown OSDS_2, exits with 1.
	 * 
	 * @param path Path of CSRInstall.info.
	 */
	public static void load(String path) {
		Map<String, String> values = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				// eq > 0 skips lines that have no '=' (indexOf gives -1) and lines that start with
				// '=' (indexOf gives 0), so an empty key is never stored; a repeated key keeps its
				// last value.
				if (eq > 0) {
					// Only the first '=' splits the line, so JavaDMOption=-Dmode=server stores
					// -Dmode=server.
					values.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
			String osds = values.getOrDefault("OSDS_2", "");
			// OSDS_2 is parsed inside the try so that an unknown name, which makes valueOf throw,
			// takes the same exit-1 path as an unreadable file; an absent or empty value leaves
			// OSDS_2 null.
			OSDS_2 = osds.isEmpty() ? null : Common.OSDS.valueOf(osds);
		} catch (Exception e) {
			System.out.println("ERROR: cannot read CSRInstall.info (" + path + "): " + e);
			System.exit(1);
		}
		// These assignments run only after a successful read, because the catch exits.
		BinPath = values.getOrDefault("BinPath", "");
		TargetPath = values.getOrDefault("TargetPath", "");
		LogPath = values.getOrDefault("LogPath", "");
		DSCopyright = values.getOrDefault("DSCopyright", "");
		SharedLibVar = values.getOrDefault("SharedLibVar", "");
		SharedLibs = values.getOrDefault("SharedLibs", "");
		JavaXmsoOption = values.getOrDefault("JavaXmsoOption", "");
		JavaDMOption = values.getOrDefault("JavaDMOption", "");
	}
}
