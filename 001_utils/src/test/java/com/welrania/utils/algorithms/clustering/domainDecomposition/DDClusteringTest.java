/*
 * Checks the domain-decomposition clusterers DDClustering and WeightedDDClustering on points
 * stored as double[] {x, y, weight}. The caller's array must keep its order, and the clusters must
 * split the points into runs of neighbours within a size bound. The weighted variant may return
 * empty clusters, which are filtered out before checking.
 */
package com.welrania.utils.algorithms.clustering.domainDecomposition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.welrania.utils.algorithms.WeightedLocationAdaptor;

import org.junit.jupiter.api.Test;

class DDClusteringTest {

	/**
	 * Reads x, y and weight from positions 0, 1 and 2 of each array, the layout that points() and
	 * line() produce.
	 */
	static final WeightedLocationAdaptor<double[]> ADAPTOR = new WeightedLocationAdaptor<>() {
		public double getX(double[] p) {
			return p[0];
		}

		public double getY(double[] p) {
			return p[1];
		}

		public double getWeight(double[] p) {
			return p[2];
		}
	};

	static double[][] points() {
		double[][] pts = new double[20][];
		for (int i = 0; i < pts.length; i++) {
			// Multiplying by 7 mod 20 and by 3 mod 11 scatters the points; for example, i = 3
			// gives (1, 9). Every point weighs 1.
			pts[i] = new double[] { (i * 7) % 20, (i * 3) % 11, 1 };
		}
		return pts;
	}

	@Test
	void callersArrayKeepsItsOrder() {
		double[][] pts = points();
		// The shallow clone keeps the same point references, so assertArrayEquals fails if either
		// clusterer reorders the caller's array in place.
		double[][] copy = pts.clone();
		new DDClustering<>(ADAPTOR).calculateClusters(pts, 3);
		assertArrayEquals(copy, pts);
		new WeightedDDClustering<>(ADAPTOR).calculateClusters(pts, 3);
		assertArrayEquals(copy, pts);
	}

	/** 24 points on a line, x = 0..23, shuffled; the last weighs 9. */
	static double[][] line() {
		double[][] pts = new double[24][];
		for (int i = 0; i < pts.length; i++) {
			// 7 and 24 share no factor, so i * 7 mod 24 visits each x in 0..23 exactly once; for
			// example, i = 1 gives x = 7.
			int x = (i * 7) % 24;
			pts[i] = new double[] { x, 0, x == 23 ? 9 : 1 };
		}
		return pts;
	}

	/** Each cluster is a run of neighbouring points, and every point is in exactly one cluster. */
	static void assertPartitionIntoRuns(double[][] pts, double[][][] clusters, int maxSize) {
		Set<double[]> seen = new HashSet<>();
		for (double[][] cluster : clusters) {
			assertTrue(cluster.length <= maxSize, "size " + cluster.length);
			double min = Arrays.stream(cluster).mapToDouble(p -> p[0]).min().orElse(0);
			double max = Arrays.stream(cluster).mapToDouble(p -> p[0]).max().orElse(-1);
			// A run of n neighbouring x values spans exactly n - 1. The orElse defaults let an
			// empty cluster pass, since -1 - 0 equals 0 - 1.
			assertEquals(cluster.length - 1, max - min, 0);
			for (double[] p : cluster) {
				// A HashSet of arrays compares by identity, so a point placed twice fails here,
				// and the size check afterwards catches points left out.
				assertTrue(seen.add(p));
			}
		}
		assertEquals(pts.length, seen.size());
	}

	@Test
	void everyElementInOneClusterWithinItsBound() {
		double[][] pts = line();
		DDClustering.Cluster<double[]>[] clusters = new DDClustering<>(ADAPTOR).calculateClusters(pts, 4);
		assertPartitionIntoRuns(pts, Arrays.stream(clusters).map(c -> c.elements).toArray(double[][][]::new), 8);

		WeightedDDClustering.Cluster<double[]>[] weighted = new WeightedDDClustering<>(ADAPTOR).calculateClusters(pts, 4);
		double[][][] nonEmpty = Arrays.stream(weighted).map(c -> c.elements).filter(e -> e.length > 0).toArray(double[][][]::new);
		assertPartitionIntoRuns(pts, nonEmpty, 8);
		// The point at x = 23 weighs 9, and the weighted clusterer is expected to give it a
		// cluster of its own.
		assertTrue(Arrays.stream(nonEmpty).anyMatch(e -> e.length == 1 && e[0][0] == 23));
	}
}
