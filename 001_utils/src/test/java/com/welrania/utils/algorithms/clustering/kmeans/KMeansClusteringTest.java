/*
 * Checks KMeansClustering with fixed random seeds. Well separated groups must come back as whole
 * clusters, and the element arrays must have the input array's type even when the elements are of
 * different subclasses.
 */
package com.welrania.utils.algorithms.clustering.kmeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import com.welrania.utils.algorithms.DistanceAdaptor;

import org.junit.jupiter.api.Test;

class KMeansClusteringTest {

	@Test
	void threeSeparatedGroupsGiveThreeClusters() {
		double[][] centers = { { 0, 0 }, { 100, 0 }, { 50, 100 } };
		Random random = new Random(1);
		double[][] pts = new double[30][];
		for (int i = 0; i < pts.length; i++) {
			double[] c = centers[i % 3];
			// Each point lies within 5 of its group's centre, and the centres are at least 100
			// apart. The third value records the group, i % 3, so a cluster that mixes groups
			// shows more than one distinct value.
			pts[i] = new double[] { c[0] + random.nextDouble() * 5, c[1] + random.nextDouble() * 5, i % 3 };
		}
		DistanceAdaptor<double[]> adaptor = new DistanceAdaptor<>() {
			public double getX(double[] p) {
				return p[0];
			}

			public double getY(double[] p) {
				return p[1];
			}

			public double getDistance(double x, double y, double[] p) {
				return Math.hypot(p[0] - x, p[1] - y);
			}
		};
		// Seeding the clusterer's Random makes the outcome repeatable from run to run.
		KMeansClustering.Cluster<double[]>[] clusters = new KMeansClustering<>(adaptor, new Random(4)).calculateClusters(pts, 3);
		assertEquals(3, clusters.length);
		for (KMeansClustering.Cluster<double[]> cluster : clusters) {
			assertEquals(10, cluster.elements.length);
			Set<Double> groups = Arrays.stream(cluster.elements).map(p -> p[2]).collect(Collectors.toSet());
			assertEquals(1, groups.size());
		}
	}

	@Test
	void elementsOfDifferentSubclassesShareAClusterArray() {
		Point2D[] pts = { new Point2D.Double(0, 0), new Point2D.Float(1, 0), new Point2D.Double(100, 0), new Point2D.Float(101, 0) };
		DistanceAdaptor<Point2D> adaptor = new DistanceAdaptor<>() {
			public double getX(Point2D p) {
				return p.getX();
			}

			public double getY(Point2D p) {
				return p.getY();
			}

			public double getDistance(double x, double y, Point2D p) {
				return p.distance(x, y);
			}
		};
		KMeansClustering.Cluster<Point2D>[] clusters = new KMeansClustering<>(adaptor, new Random(4)).calculateClusters(pts, 2);
		for (KMeansClustering.Cluster<Point2D> cluster : clusters) {
			assertEquals(2, cluster.elements.length);
			// Point2D.Double and Point2D.Float are mixed, and the expected class is Point2D[], the
			// input array's type, not the class of any single element.
			assertEquals(Point2D[].class, cluster.elements.getClass());
		}
	}
}
