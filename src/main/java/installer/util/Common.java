/*
 * Holds the platform enum that CSRProp parses from OSDS_2 and the fixed JVM memory sizes; only
 * getXss depends on the platform.
 */
package installer.util;

/**
 * Platforms and Java sizes shared by the installer tools.
 */
public class Common {

	/** intel_a and win_b64 are the Windows platforms, linux_a64 the Unix one. */
	public enum OSDS {
		intel_a, win_b64, linux_a64
	}

	/**
	 * Returns the Java stack size for a platform: the 32-bit intel_a gets a smaller one.
	 */
	public static String getXss(OSDS osds) {
		// Any other platform, null included, gets 1m.
		return osds == OSDS.intel_a ? "512k" : "1m";
	}

	/** Returns the initial Java heap size. */
	public static String getXms() {
		return "128m";
	}

	/** Returns the maximum Java heap size. */
	public static String getXmx() {
		return "1024m";
	}
}
