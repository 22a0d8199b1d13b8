/*
 * Loads the same 400 rectangles into both rectangle trees and compares nearest, within-distance
 * and region queries with a linear scan over RECTS. Queries come from their own seeded generators
 * and range from -5 to 115, so some fall outside the trees' 0 to 110 bounds. The nearest result is
 * compared by distance, not identity, so two equally near rectangles cannot fail the check. Two
 * small cases cover a duplicate put far below zero and an equal-distance pair split across
 * quadrants.
 */
package com.welrania.utils.data.areaquadtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.welrania.utils.collections.IntSet;

import org.junit.jupiter.api.Test;

/** Both rectangle trees against a brute-force search over seeded random rectangles. */
class AreaQuadTreeTest {

	private static final int N = 400;
	private static final AreaQuadTree.Rect[] RECTS = new AreaQuadTree.Rect[N];

	static {
		// The fixed seed 3 gives every test the same rectangles on each run.
		Random random = new Random(3);
		for (int i = 0; i < N; i++) {
			// Corners lie in [0,100) and widths and heights in [0,6), so every rectangle ends
			// below 106 and fits inside the 0 to 110 tree bounds.
			double x = random.nextDouble() * 100;
			double y = random.nextDouble() * 100;
			RECTS[i] = new AreaQuadTree.Rect(x, y, x + random.nextDouble() * 6, y + random.nextDouble() * 6);
		}
	}

	/**
	 * Delegates to Rect.calcDistance, so the brute force and both trees measure distance the same
	 * way.
	 */
	private static double dist(int i, double x, double y) {
		return RECTS[i].calcDistance(x, y);
	}

	/**
	 * Returns the smallest distance from (x, y) to any rectangle; it starts at infinity so the
	 * first rectangle always replaces it.
	 */
	private static double bruteNearestDistance(double x, double y) {
		double best = Double.POSITIVE_INFINITY;
		for (int i = 0; i < N; i++) {
			best = Math.min(best, dist(i, x, y));
		}
		return best;
	}

	@Test
	void areaQuadTreeMatchesBruteForce() {
		AreaQuadTree<AreaQuadTree.Rect> tree = new AreaQuadTree<>(0, 0, 110, 110, new AreaQuadTree.RectAdaptor());
		for (AreaQuadTree.Rect r : RECTS) {
			tree.put(r);
		}
		Random random = new Random(5);
		for (int q = 0; q < 20; q++) {
			double x = random.nextDouble() * 120 - 5;
			double y = random.nextDouble() * 120 - 5;
			// Compares distances rather than objects, so a tie between two rectangles still
			// passes.
			assertEquals(bruteNearestDistance(x, y), tree.getNearest(x, y).calcDistance(x, y));
			// The expected set holds every rectangle that merely intersects the 15 by 10 region,
			// which is what the loose region query reports.
			AreaQuadTree.Rect region = new AreaQuadTree.Rect(x, y, x + 15, y + 10);
			Set<AreaQuadTree.Rect> expected = new HashSet<>();
			for (AreaQuadTree.Rect r : RECTS) {
				if (region.intersects(r)) {
					expected.add(r);
				}
			}
			Set<AreaQuadTree.Rect> found = new HashSet<>();
			tree.forEachInRegion(x, y, x + 15, y + 10, found::add);
			assertEquals(expected, found);
		}
	}

	@Test
	void visualIntAreaQuadTreeMatchesBruteForce() {
		// The int tree stores the indices 0 to N-1 and asks the adaptor for bounds and distance,
		// both taken from RECTS.
		VisualIntAreaQuadTree tree = new VisualIntAreaQuadTree(0, 0, 110, 110, new VisualIntAreaQuadTree.ObjectAdaptor() {
			public VisualIntAreaQuadTree.Rect getBounds(int i) {
				return new VisualIntAreaQuadTree.Rect(RECTS[i].minX, RECTS[i].minY, RECTS[i].maxX, RECTS[i].maxY);
			}

			public double calcDistance(double x, double y, int i) {
				return dist(i, x, y);
			}
		}, 8);
		for (int i = 0; i < N; i++) {
			tree.put(i);
		}
		Random random = new Random(9);
		for (int q = 0; q < 20; q++) {
			double x = random.nextDouble() * 120 - 5;
			double y = random.nextDouble() * 120 - 5;
			assertEquals(bruteNearestDistance(x, y), dist(tree.getNearest(x, y), x, y));
			Set<Integer> within = new HashSet<>();
			Set<Integer> inside = new HashSet<>();
			for (int i = 0; i < N; i++) {
				// The distance test is inclusive, matching getNearest(x, y, 7).
				if (dist(i, x, y) <= 7) {
					within.add(i);
				}
				// Strict mode keeps only rectangles wholly inside the region, with min edges
				// inclusive and max edges exclusive.
				if (RECTS[i].minX >= x && RECTS[i].maxX < x + 15 && RECTS[i].minY >= y && RECTS[i].maxY < y + 10) {
					inside.add(i);
				}
			}
			Set<Integer> found = new HashSet<>();
			IntSet.IntIterator iter = tree.getNearest(x, y, 7).iterator();
			while (iter.hasNext()) {
				found.add(iter.next());
			}
			assertEquals(within, found);
			Set<Integer> strict = new HashSet<>();
			tree.forEachInRegion(x, y, x + 15, y + 10, strict::add, true);
			assertEquals(inside, strict);
		}
	}

	@Test
	void aPointPutTwiceFarBelowZeroIsFoundTwice() {
		// The bounds run from -2e6 to 0, so the point at -1e6 sits in the middle, far from zero.
		AreaQuadTree<AreaQuadTree.Rect> tree = new AreaQuadTree<>(-2e6, -2e6, 0, 0, new AreaQuadTree.RectAdaptor());
		AreaQuadTree.Rect point = new AreaQuadTree.Rect(-1e6, -1e6, -1e6, -1e6);
		tree.put(point);
		// Putting the same object twice stores two entries, and the region query must report both.
		tree.put(point);
		List<AreaQuadTree.Rect> found = new ArrayList<>();
		tree.forEachInRegion(-1.5e6, -1.5e6, -0.5e6, -0.5e6, found::add);
		assertEquals(List.of(point, point), found);
	}

	/** (7,1) and (7,5) lie 2 from (7,3); the second on the edge of the quadrant next to the query's. */
	@Test
	void allNearestKeepsATieOnASiblingQuadrantEdge() {
		AreaQuadTree<AreaQuadTree.Rect> tree = new AreaQuadTree<>(0, 0, 10, 10, new AreaQuadTree.RectAdaptor());
		VisualAreaQuadTree<VisualAreaQuadTree.Rect> visual = new VisualAreaQuadTree<>(0, 0, 10, 10, new VisualAreaQuadTree.RectAdaptor(), 1);
		VisualIntAreaQuadTree visualInt = new VisualIntAreaQuadTree(0, 0, 10, 10, new VisualIntAreaQuadTree.ObjectAdaptor() {
			// The stored int doubles as the point's y, so bounds and distance follow from the
			// value put: 1 gives (7,1) and 5 gives (7,5).
			public VisualIntAreaQuadTree.Rect getBounds(int y) {
				return new VisualIntAreaQuadTree.Rect(7, y, 7, y);
			}

			public double calcDistance(double x, double y, int i) {
				return Math.hypot(x - 7, y - i);
			}
		}, 1);
		for (int y : new int[] { 1, 5 }) {
			tree.put(new AreaQuadTree.Rect(7, y, 7, y));
			visual.put(new VisualAreaQuadTree.Rect(7, y, 7, y));
			visualInt.put(y);
		}
		// A size of 2 means the search that crosses the quadrant edge kept the tied point instead
		// of stopping at the first one.
		assertEquals(2, tree.getAllNearest(7, 3).size());
		assertEquals(2, visual.getAllNearest(7, 3).size());
		assertEquals(2, visualInt.getAllNearest(7, 3).size());
	}
}
