package app.media;

import java.util.Locale;

public final class TimeFormatter {

	/**
	 * Formats a time in milliseconds as mm:ss, or h:mm:ss from one hour on.
	 */
	public static String format(long ms) {
		// Partial seconds are dropped; e.g. 3725999 ms gives 1:02:05 and 59999 gives 00:59.
		long seconds = ms / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
