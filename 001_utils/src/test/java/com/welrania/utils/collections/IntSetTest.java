/*
 * Checks IntSet and LongSet: add, contains, duplicates, remove, bulk add and remove. Iteration
 * must yield values in unsigned ascending order, so negative values come last.
 */
package com.welrania.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IntSetTest {

	@Test
	void removeAllRemovesEqualWords() {
		IntSet set = new IntSet();
		set.addAll(5, 70, 1000);
		IntSet other = new IntSet();
		other.add(5);
		// removeAll reports true when something was removed: 5 goes, while 70 and 1000 stay.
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

	@Test
	void addContainsIterateInOrderAndAddAll() {
		IntSet set = new IntSet();
		// The values lie in far apart ranges and include a negative number and a duplicate 3,
		// which leaves 5 distinct values.
		int[] values = { 70000, -5, 3, 1 << 30, 64, 3 };
		for (int v : values) {
			set.add(v);
		}
		assertFalse(set.add(3));
		assertTrue(set.contains(-5) && set.contains(70000) && !set.contains(4));
		List<Integer> order = new ArrayList<>();
		IntSet.IntIterator iter = set.iterator();
		while (iter.hasNext()) {
			order.add(iter.next());
		}
		assertEquals(5, set.size());
		// Unsigned comparison ranks -5 above every non-negative value, so it must come last, after
		// 1 << 30.
		assertEquals(order.stream().sorted((a, b) -> Integer.compareUnsigned(a, b)).toList(), order);
		IntSet other = new IntSet();
		other.addAll(3, 4, 70000);
		// Only 4 is new, so addAll returns true and the size grows from 5 to 6.
		assertTrue(set.addAll(other));
		assertEquals(6, set.size());
		assertTrue(set.remove(4) && !set.contains(4));

		LongSet longs = new LongSet();
		// The repeated 7 is dropped, leaving 3 values, and -1 sorts last when compared unsigned.
		longs.addAll(1L << 40, 7L, -1L, 7L);
		assertEquals(3, longs.size());
		List<Long> longOrder = new ArrayList<>();
		LongSet.LongIterator longIter = longs.iterator();
		while (longIter.hasNext()) {
			longOrder.add(longIter.next());
		}
		assertEquals(longOrder.stream().sorted((a, b) -> Long.compareUnsigned(a, b)).toList(), longOrder);
		LongSet otherLongs = new LongSet();
		otherLongs.addAll(8L, 7L);
		// 8 is new and 7 is already present, so the size goes from 3 to 4.
		assertTrue(longs.addAll(otherLongs));
		assertTrue(longs.contains(8L) && longs.contains(1L << 40));
		assertEquals(4, longs.size());
	}
}
