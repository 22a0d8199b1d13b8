/*
 * Groups elements into clusters by recursive domain decomposition. calculateClusters copies the
 * input and works through a stack of Domains, which are index ranges over that one shared copy. A
 * Domain with more than twice the minimum size is sorted along the wider side of its bounding box
 * and cut into two or three contiguous parts. A smaller Domain becomes a cluster. Each split
 * reorders only its own range, so the ranges of the other Domains stay valid.
 */
package com.welrania.utils.algorithms.clustering.domainDecomposition;

import com.welrania.utils.algorithms.LocationAdaptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class DDClustering<T> {

	public static class Cluster<T> {
		public final T[] elements;

		public Cluster(T[] elements) {
			this.elements = elements;
		}
	}
	
	/**
	 * Half-open range [startIndex, endIndex) of the shared array ts. It never holds its own copy
	 * of the elements.
	 */
	private static class Domain<T> {

		public final LocationAdaptor<T> adaptor;
		public final int startIndex;
		public final int endIndex;
		public final T[] ts;

		public Domain(LocationAdaptor<T> adaptor,
				int startIndex, int endIndex, T[] ts) {
			super();
			this.adaptor = adaptor;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.ts = ts;
		}

		public int size() {
			return endIndex - startIndex;
		}

		@SuppressWarnings("unchecked")
		public Domain<T>[] split(int nOfParts) {
			double minX = Double.POSITIVE_INFINITY;
			double maxX = Double.NEGATIVE_INFINITY;
			double minY = Double.POSITIVE_INFINITY;
			double maxY = Double.NEGATIVE_INFINITY;
			for (int i = startIndex; i < endIndex; ++i) {
				double x = adaptor.getX(ts[i]);
				double y = adaptor.getY(ts[i]);
				if (x < minX)
					minX = x;
				if (x > maxX)
					maxX = x;
				if (y < minY)
					minY = y;
				if (y > maxY)
					maxY = y;
			}
			// If both spreads are equal, as for a single point, the range is sorted by y.
			boolean useXvalues = (maxX - minX) > (maxY - minY);
			if (useXvalues)
				Arrays.sort(ts, startIndex, endIndex, new XComparator<T>(adaptor));
			else
				Arrays.sort(ts, startIndex, endIndex, new YComparator<T>(adaptor));
			
			Domain<T>[] parts = new Domain[nOfParts];
			int size = endIndex - startIndex;
			int oldIdx = startIndex;
			for (int i = 0; i < nOfParts; ++i) {
				// Integer division spreads the remainder over the parts. For example, size 7 in 3
				// parts from index 0 gives cuts at 2, 4 and 7. The last cut is always endIndex.
				int idx = startIndex + (size * (i+1)) / nOfParts;
				parts[i] = new Domain<T>(adaptor, oldIdx, idx, ts);
				oldIdx = idx;
			}
			return parts;
		}
	}

	private static class XComparator<T> implements Comparator<T> {
		
		private final LocationAdaptor<T> adaptor;

		public XComparator(LocationAdaptor<T> adaptor) {
			this.adaptor = adaptor;
		}
		
		@Override
		public int compare(T o1, T o2) {
			return Double.compare(adaptor.getX(o1), adaptor.getX(o2));
		}
	}
	
	private static class YComparator<T> implements Comparator<T> {

		private final LocationAdaptor<T> adaptor;

		public YComparator(LocationAdaptor<T> adaptor) {
			this.adaptor = adaptor;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public int compare(T o1, T o2) {
			return Double.compare(adaptor.getY(o1), adaptor.getY(o2));
		}
	}
	
	public DDClustering(LocationAdaptor<T> adaptor) {
		super();
		this.adaptor = adaptor;
	}
	
	private final LocationAdaptor<T> adaptor;
	
	/**
	 * Every cluster must have at least minClusterSize elements.
	 * In practice, the cluster sizes will be in range (minClusterSize, 2 * minClusterSize).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Cluster<T>[] calculateClusters(T[] ts, int minClusterSize) {
		
		// split sorts ranges in place, so the clone keeps the caller's array order unchanged.
		// Clusters copy their elements out of this clone.
		T[] pts = ts.clone();
		Domain<T> topDomain = new Domain<T>(this.adaptor, 0, pts.length, pts);
		
		Deque<Domain<T>> stack = new ArrayDeque<Domain<T>>();
		stack.add(topDomain);
		
		List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
		
		while (!stack.isEmpty()) {
			Domain<T> d = stack.pop();
			// With minClusterSize 10, a range of 25 splits into 12 and 13, and each part is then
			// kept as a cluster. A range of 20 or fewer is kept as it is. An empty input gives one
			// empty cluster.
			if (d.size() > 2*minClusterSize) {
				int parts = 2;
				// Three parts are used only strictly between 3x and 4x. For example, 35 with
				// minimum 10 gives parts of 11, 12 and 12.
				if (d.size() < 4*minClusterSize && d.size() > 3*minClusterSize)
					parts = 3;
				// The parts go onto the stack, so the last part is popped first. The order of the
				// result follows this depth-first order.
				Domain<T>[] ds = d.split(parts);
				for (Domain<T> dd : ds)
					stack.push(dd);
			} else
				clusters.add(new Cluster(Arrays.copyOfRange(pts, d.startIndex, d.endIndex)));
		}
		
		return clusters.toArray(new Cluster[0]);
	}
}
