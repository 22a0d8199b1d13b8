package com.welrania.utils.data;

/**
 * Writes times of day given in seconds.
 */
public final class Time {

	public enum TimeFormat {
		/** Hours and minutes, "08:00". */
		HHMM
	}

	private Time() {
	}

	/**
	 * Formats seconds as a time of day, e.g. 34200 as "09:30". Seconds below a full minute are cut
	 * off; hours past 24 are kept, so 90000 gives "25:00".
	 */
	public static String writeTime(double seconds, TimeFormat format) {
		long minutes = (long) Math.floor(seconds / 60);
		String sign = minutes < 0 ? "-" : "";
		minutes = Math.abs(minutes);
		return String.format("%s%02d:%02d", sign, minutes / 60, minutes % 60);
	}
}
