/*
 * Formats times as text: epoch milliseconds as a local date and time, and durations as HH:MM:SS or
 * MM:SS.
 */
package app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String convertToDateAndTime(long timeMillis) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(timeMillis));
	}

	public static String convertToHHMMSSFromSec(long timeSec) {
		// For example, 3725 seconds gives 01:02:05.
		return String.format("%02d:%02d:%02d", timeSec / 3600, (timeSec % 3600) / 60, timeSec % 60);
	}

	public static String convertToMMSS(long timeMillis) {
		long timeSec = timeMillis / 1000;
		// Minutes are not capped at 59: 3,725,000 ms gives 62:05.
		return String.format("%02d:%02d", timeSec / 60, timeSec % 60);
	}
}
