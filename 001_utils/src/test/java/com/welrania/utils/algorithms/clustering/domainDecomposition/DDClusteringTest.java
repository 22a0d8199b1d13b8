package com.welrania.utils.algorithms.clustering.domainDecomposition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.welrania.utils.algorithms.WeightedLocationAdaptor;

import org.junit.jupiter.api.Test;

class DDClusteringTest {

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
			pts[i] = new double[] { (i * 7) % 20, (i * 3) % 11, 1 };
		}
		return pts;
	}

	@Test
	void callersArrayKeepsItsOrder() {
		double[][] pts = points();
		double[][] copy = pts.clone();
		new DDClustering<>(ADAPTOR).calculateClusters(pts, 3);
		assertArrayEquals(copy, pts);
		new WeightedDDClustering<>(ADAPTOR).calculateClusters(pts, 3);
		assertArrayEquals(copy, pts);
	}
}
