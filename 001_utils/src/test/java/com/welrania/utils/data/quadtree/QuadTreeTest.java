/*
 * Loads 1500 points in the 0 to 100 square into both point trees, checks nearest, within-distance
 * and region queries against a linear scan, then removes a point. Queries run from -10 to 110,
 * past the bounds on every side. A last case puts points on the centre line and outside the bounds
 * to check ties and out-of-bounds points.
 */
package com.welrania.utils.data.quadtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.welrania.utils.collections.IntSet;

import org.junit.jupiter.api.Test;

/** Both point trees against a brute-force search over seeded random points. */
class QuadTreeTest {

	private static final int N = 1500;
	private static final double[][] POINTS = new double[N][];

	static {
		// The fixed seed 42 gives the same points on every run.
		Random random = new Random(42);
		for (int i = 0; i < N; i++) {
			POINTS[i] = new double[] { random.nextDouble() * 100, random.nextDouble() * 100 };
		}
	}

	private static double dist(int i, double x, double y) {
		return Math.hypot(POINTS[i][0] - x, POINTS[i][1] - y);
	}

	/**
	 * The strict < keeps the lowest index on an exact tie; the tests compare this index directly
	 * with getNearest.
	 */
	private static int bruteNearest(double x, double y) {
		int best = 0;
		for (int i = 1; i < N; i++) {
			if (dist(i, x, y) < dist(best, x, y)) {
				best = i;
			}
		}
		return best;
	}

	/**
	 * The distance test is inclusive, matching getNearest(x, y, d).
	 */
	private static Set<Integer> bruteWithin(double x, double y, double d) {
		Set<Integer> set = new HashSet<>();
		for (int i = 0; i < N; i++) {
			if (dist(i, x, y) <= d) {
				set.add(i);
			}
		}
		return set;
	}

	/**
	 * The rectangle is half-open, with min edges inclusive and max edges exclusive, as the strict
	 * region query expects.
	 */
	private static Set<Integer> bruteInRect(double minX, double minY, double maxX, double maxY) {
		Set<Integer> set = new HashSet<>();
		for (int i = 0; i < N; i++) {
			if (POINTS[i][0] >= minX && POINTS[i][0] < maxX && POINTS[i][1] >= minY && POINTS[i][1] < maxY) {
				set.add(i);
			}
		}
		return set;
	}

	/**
	 * Copies an IntSet into a Set<Integer> so it can be compared with the brute-force sets.
	 */
	private static Set<Integer> toSet(IntSet ints) {
		Set<Integer> set = new HashSet<>();
		IntSet.IntIterator iter = ints.iterator();
		while (iter.hasNext()) {
			set.add(iter.next());
		}
		return set;
	}

	@Test
	void visualQuadTreeMatchesBruteForce() {
		VisualQuadTree<Integer> tree = new VisualQuadTree<>(0, 0, 100, 100, new VisualQuadTree.ObjectAdaptor<>() {
			public double getX(Integer i) {
				return POINTS[i][0];
			}

			public double getY(Integer i) {
				return POINTS[i][1];
			}
		});
		for (int i = 0; i < N; i++) {
			// Every put must report success.
			assertTrue(tree.put(i));
		}
		Random random = new Random(7);
		for (int q = 0; q < 20; q++) {
			double x = random.nextDouble() * 120 - 10;
			double y = random.nextDouble() * 120 - 10;
			assertEquals(bruteNearest(x, y), tree.getNearest(x, y));
			assertEquals(bruteWithin(x, y, 8), new HashSet<>(tree.getNearest(x, y, 8)));
			Set<Integer> strict = new HashSet<>();
			// Strict mode reports only points inside the half-open rectangle; the loose call may
			// report more but must include every strict hit.
			tree.forEachInRegion(x, y, x + 15, y + 10, strict::add, true);
			assertEquals(bruteInRect(x, y, x + 15, y + 10), strict);
			Set<Integer> loose = new HashSet<>();
			tree.forEachInRegion(x, y, x + 15, y + 10, loose::add);
			assertTrue(loose.containsAll(strict));
		}
		// After point 5 is removed, the query at its own position must return some other point.
		assertTrue(tree.remove(5));
		assertTrue(tree.getNearest(POINTS[5][0], POINTS[5][1]) != 5);
	}

	@Test
	void visualIntQuadTreeMatchesBruteForce() {
		VisualIntQuadTree tree = new VisualIntQuadTree(0, 0, 100, 100, 16, new VisualIntQuadTree.ObjectAdaptor() {
			public double getX(int i) {
				return POINTS[i][0];
			}

			public double getY(int i) {
				return POINTS[i][1];
			}
		});
		for (int i = 0; i < N; i++) {
			assertTrue(tree.put(i));
		}
		Random random = new Random(11);
		for (int q = 0; q < 20; q++) {
			double x = random.nextDouble() * 120 - 10;
			double y = random.nextDouble() * 120 - 10;
			assertEquals(bruteNearest(x, y), tree.getNearest(x, y));
			assertEquals(bruteWithin(x, y, 8), toSet(tree.getNearest(x, y, 8)));
			Set<Integer> strict = new HashSet<>();
			tree.forEachInRegion(x, y, x + 15, y + 10, strict::add, true);
			assertEquals(bruteInRect(x, y, x + 15, y + 10), strict);
			// getAllInRegion, like the loose query, must contain at least the strict hits.
			assertTrue(toSet(tree.getAllInRegion(x, y, x + 15, y + 10)).containsAll(strict));
		}
		assertTrue(tree.remove(5));
		assertTrue(tree.getNearest(POINTS[5][0], POINTS[5][1]) != 5);
	}

	/**
	 * 996 points fill the north-east, so the 1000th put splits the root. (40,46) and (40,50) tie
	 * from (40,48) across the centre line; (-5,50), left of the bounds, is nearest to (-5,48).
	 */
	@Test
	void visualQuadTreeFindsTiesAcrossQuadrantsAndPointsOutsideItsBounds() {
		VisualQuadTree<double[]> tree = new VisualQuadTree<>(0, 0, 100, 100, new VisualQuadTree.ObjectAdaptor<>() {
			public double getX(double[] p) {
				return p[0];
			}

			public double getY(double[] p) {
				return p[1];
			}
		});
		// i % 40 gives x from 60 to 99 and i / 40 gives y from 60 to 84, so there are 24 full rows
		// of 40 and a last row of 36.
		for (int i = 0; i < 996; i++) {
			tree.put(new double[] { 60 + i % 40, 60 + i / 40 });
		}
		double[] south = { 40, 46 }, north = { 40, 50 }, outsideSouth = { -5, 45 }, outsideNorth = { -5, 50 };
		for (double[] p : List.of(south, north, outsideSouth, outsideNorth)) {
			tree.put(p);
		}
		// A HashSet of arrays compares by identity, so the set must hold exactly these two array
		// objects.
		assertEquals(Set.of(south, north), new HashSet<>(tree.getAllNearest(40, 48)));
		// (-5,50) is 2 from (-5,48) and (-5,45) is 3 away, so the northern point wins; assertSame
		// checks that it is the very same object.
		assertSame(outsideNorth, tree.getNearest(-5, 48));
	}
}
