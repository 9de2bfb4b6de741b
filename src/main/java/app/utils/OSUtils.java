/*
 * Reports whether the os.name system property starts with "windows", ignoring case.
 */
package app.utils;

public class OSUtils {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
