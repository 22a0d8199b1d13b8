/*
 * Checks that each position returned by getPositionForCapacity(8) keeps its long after later
 * writes and after reading back from position 0, so the suggested blocks never overlap.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScalableByteBufferTest {

	@Test
	void suggestedPositionsStayFreeAfterReadingAnEarlierBlock() {
		ScalableByteBuffer buffer = new ScalableByteBuffer(8);
		long[] positions = new long[4];
		for (int i = 0; i < 4; i++) {
			positions[i] = buffer.getPositionForCapacity(8);
			buffer.position(positions[i]);
			buffer.putLong(100 + i);
			buffer.position(0);
			assertEquals(100, buffer.getLong());
		}
		for (int i = 0; i < 4; i++) {
			buffer.position(positions[i]);
			assertEquals(100 + i, buffer.getLong());
		}
	}
}
