/*
 * Checks that the within-distance query returns rectangles in ascending distance order, whatever
 * order they were put in.
 */
package com.welrania.utils.data.areaquadtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.welrania.utils.data.areaquadtree.VisualAreaQuadTree.Rect;
import com.welrania.utils.data.areaquadtree.VisualAreaQuadTree.RectAdaptor;

import org.junit.jupiter.api.Test;

class VisualAreaQuadTreeTest {

	@Test
	void nearestCountDoesNotDependOnInsertOrder() {
		// The nearest corners from (0,0) are 1, 2 and 3 away, so radius 3 takes all three,
		// inclusive, and radius 2 only the first two.
		Rect r1 = new Rect(1, 0, 1.5, 0.5);
		Rect r2 = new Rect(2, 0, 2.5, 0.5);
		Rect r3 = new Rect(3, 0, 3.5, 0.5);
		for (List<Rect> order : List.of(List.of(r1, r2, r3), List.of(r3, r2, r1))) {
			VisualAreaQuadTree<Rect> tree = new VisualAreaQuadTree<>(0, 0, 10, 10, new RectAdaptor(), 10);
			order.forEach(tree::put);
			// List.copyOf keeps iteration order, so the list comparison checks order as well as
			// membership.
			assertEquals(List.of(r1, r2, r3), List.copyOf(tree.getNearest(0, 0, 3)));
			assertEquals(List.of(r1, r2), List.copyOf(tree.getNearest(0, 0, 2)));
		}
	}
}
