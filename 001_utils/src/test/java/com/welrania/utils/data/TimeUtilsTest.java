/*
 * Checks how time windows given in seconds since midnight are rendered, with either end left open
 * as infinity or NaN.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

	@Test
	void formatsBothOneAndNoBound() {
		// 28800 / 3600 gives 08:00 and 34200 / 3600 = 9.5 gives 09:30.
		assertEquals("08:00_09:30", TimeUtils.formatTimeWindow(28800, 34200));
		assertEquals("from08:00to", TimeUtils.formatTimeWindow(28800, Double.POSITIVE_INFINITY));
		assertEquals("until09:30", TimeUtils.formatTimeWindow(Double.NaN, 34200));
		// With neither bound finite the result is empty.
		assertEquals("", TimeUtils.formatTimeWindow(Double.NEGATIVE_INFINITY, Double.NaN));
	}
}
