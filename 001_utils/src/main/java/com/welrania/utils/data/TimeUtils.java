package com.welrania.utils.data;

/**
 * Utilities related to handling time points in multiple contexts.
 */
public final class TimeUtils {

	/**
	 * Defaults used until localize is called. Each is placed before or after a formatted time.
	 */
	private static String NO_START_PREPEND = "until";
	private static String NO_START_APPEND = "";
	private static String NO_END_PREPEND = "from";
	private static String NO_END_APPEND = "to";
	private static String UNDEFINED = "";

	private TimeUtils() {
	}

	/**
	 * Updates the localized versions of the needed strings for formatting
	 * time.
	 *
	 * @param noStartPrepend
	 * @param noStartAppend
	 * @param noEndPrepend
	 * @param noEndAppend
	 * @param noStartNoEnd
	 */
	public static void localize(String noStartPrepend, String noStartAppend,
			String noEndPrepend, String noEndAppend, String noStartNoEnd) {
		// Replaces the static texts for every later call to formatTimeWindow in this class loader.
		NO_START_PREPEND = noStartPrepend;
		NO_START_APPEND = noStartAppend;
		NO_END_PREPEND = noEndPrepend;
		NO_END_APPEND = noEndAppend;
		UNDEFINED = noStartNoEnd;
	}

	/**
	 * Formats the given startTime and endTime into a string readable by the masses.
	 *
	 * @param startTime
	 * @param endTime
	 * @return the formatted time window
	 */
	public static String formatTimeWindow(double startTime, double endTime) {
		String timeDesc = "";
		// NaN and infinite values both count as an open bound.
		if (!Double.isInfinite(startTime) && !Double.isNaN(startTime)) {
			if (Double.isInfinite(endTime) || Double.isNaN(endTime)) {
				timeDesc = NO_END_PREPEND +
						Time.writeTime(startTime, Time.TimeFormat.HHMM) +
						NO_END_APPEND;
			} else {
				// Both bounds are finite, so the two times are joined with an underscore and no
				// localized text is used.
				timeDesc = Time.writeTime(startTime, Time.TimeFormat.HHMM) +
						"_" +
						Time.writeTime(endTime, Time.TimeFormat.HHMM);
			}
		} else {
			if (Double.isInfinite(endTime) || Double.isNaN(endTime)) {
				// Both bounds are open, so only the localized "undefined" text is returned.
				timeDesc = UNDEFINED;
			} else {
				timeDesc = NO_START_PREPEND +
						Time.writeTime(endTime, Time.TimeFormat.HHMM) +
						NO_START_APPEND;
			}
		}
		return timeDesc;
	}
}
