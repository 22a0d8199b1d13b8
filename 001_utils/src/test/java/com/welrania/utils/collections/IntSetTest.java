package com.welrania.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntSetTest {

	@Test
	void removeAllRemovesEqualWords() {
		IntSet set = new IntSet();
		set.addAll(5, 70, 1000);
		IntSet other = new IntSet();
		other.add(5);
		assertTrue(set.removeAll(other));
		assertFalse(set.contains(5));
		assertEquals(2, set.size());

		LongSet longs = new LongSet();
		longs.addAll(5L, 70L, 1L << 40);
		LongSet otherLongs = new LongSet();
		otherLongs.add(5L);
		assertTrue(longs.removeAll(otherLongs));
		assertFalse(longs.contains(5L));
		assertEquals(2, longs.size());
	}
}
