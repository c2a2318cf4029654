/*
 * Splits a service URL, or a pair of unresolved $host:$port variables, into host and port and
 * records the outcome in a result file. The file's [RESULT] section holds RES=OK or RES=KO, plus
 * HOST and PORT on success. main parses the first argument and writes to the path in the second;
 * both exit paths use status 0.
 */
package installer.util.appserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Make use of the Java's URL class to validate input URL string and also
 * extract the host and port.
 * 
 */
public class SplitURL {

	/**
	 * Entry point
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Stays KO unless one parsing branch finishes, so unparsed input writes only RES=KO.
		String strRES = "KO";
		String hostname = null;
		int hostport = -1;
		String expectedPort = "";
		int argin = 0;
		int argfile = 1;

		PrintWriter writer = null;

		if (args.length == 1) {
			System.out.println(
					"Usage: split the URL passed as input and write a file containing 'hostname' and 'port'");
			System.out.println(
					" java " + SplitURL.class.getName() + " https://myservice.mydomain:port ResultFilePath");

			try {
				File file = new File(args[argin]);
				writer = new PrintWriter(new FileWriter(file));
				writer.println("[RESULT]");
				writer.println("RES=" + strRES);
			} catch (IOException ioe) {
			} finally {
				if (null != writer) {
					writer.close();
				}
			}
			System.exit(0);
		}

		String strUrl = args[argin];

		File file = new File(args[argfile]);
		file.setReadable(true, false);
		file.setWritable(true);
		file.setExecutable(true, false);

		try {
			// test direct string seems URL and get information
			if (strUrl.startsWith("http://") || strUrl.startsWith("https://")) {
				URL url;
				url = URI.create(strUrl).toURL();
				hostname = url.getHost();
				hostport = url.getPort();
				if (hostport == -1) {
					hostport = url.getDefaultPort();
				}
				strRES = "OK";
			} else {
				// check if input is a variable pair
				// $host:$port
				Pattern pattern = Pattern.compile("(\\$.*):(\\$.*)");
				Matcher matcher = pattern.matcher(strUrl);

				// matches() needs the whole input to fit, and the greedy first group runs to the
				// last colon: $a:$b:$c gives HOST=$a:$b, PORT=$c.
				if (matcher.matches()) {
					hostname = matcher.group(1);
					expectedPort = matcher.group(2);
					strRES = "OK";
				}
			}
		} catch (MalformedURLException | IllegalArgumentException e) {
			// strRES is set only after parsing succeeds, so it is still KO here.
			System.err.println("Invalid Input : not an URL " + ": " + e.getMessage());
		}
		try {
			writer = new PrintWriter(new FileWriter(file));
			writer.println("[RESULT]");
			writer.println("RES=" + strRES);

			if (strRES.equals("OK")) {
				writer.println("HOST=" + hostname);
				// Group 2 always starts with '$', so expectedPort is non-empty only after the
				// variable branch; the URL branch prints the numeric port.
				if (expectedPort.isEmpty()) {
					writer.println("PORT=" + hostport);
				} else {
					writer.println("PORT=" + expectedPort);
				}
				System.out.println("HOST=" + hostname);
				if (expectedPort.isEmpty()) {
					System.out.println("PORT=" + hostport);
				} else {
					System.out.println("PORT=" + expectedPort);
				}
			}
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
		} finally {
			if (null != writer) {
				writer.close();
			}
		}
		System.exit(0);
	}
}
