/*
 * Checks that a queue bounded to 2, fed 1, 3, 1, 5, 2, keeps the two smallest values, without the
 * repeated 1, and iterates them in ascending order.
 */
package com.welrania.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BoundedPriorityQueueTest {

	@Test
	void keepsTheSmallestAndSkipsDuplicatesWhenFull() {
		BoundedPriorityQueue<Integer> queue = new BoundedPriorityQueue<>(2);
		for (int i : new int[] { 1, 3, 1, 5, 2 }) {
			queue.add(i);
		}
		List<Integer> kept = new ArrayList<>();
		queue.forEach(kept::add);
		assertEquals(List.of(1, 2), kept);
	}
}
