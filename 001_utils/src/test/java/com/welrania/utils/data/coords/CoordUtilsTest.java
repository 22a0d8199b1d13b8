/*
 * Checks point distance, vector sum and scaling, and the distance from a point to a segment in its
 * three cases.
 */
package com.welrania.utils.data.coords;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CoordUtilsTest {

	@Test
	void distances() {
		Coord a = new CoordImpl(0, 0);
		Coord b = new CoordImpl(3, 4);
		assertEquals(5, CoordUtils.calcDistance(a, b), 1e-9);
		assertEquals(new CoordImpl(3, 4), CoordUtils.plus(a, b));
		assertEquals(new CoordImpl(6, 8), CoordUtils.scalarMult(2, b));
		// (4,3) projects inside the segment at (4,0), giving 3; (13,4) lies past the end (10,0),
		// giving sqrt(9+16) = 5; a zero-length segment is measured to its single point, giving 5.
		assertEquals(3, CoordUtils.calcDistanceToLineSegment(4, 3, 0, 0, 10, 0), 1e-9);
		assertEquals(5, CoordUtils.calcDistanceToLineSegment(13, 4, 0, 0, 10, 0), 1e-9);
		assertEquals(5, CoordUtils.calcDistanceToLineSegment(3, 4, 0, 0, 0, 0), 1e-9);
	}
}
