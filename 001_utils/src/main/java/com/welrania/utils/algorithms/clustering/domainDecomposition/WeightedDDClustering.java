package com.welrania.utils.algorithms.clustering.domainDecomposition;

import com.welrania.utils.algorithms.WeightedLocationAdaptor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * The algorithm allows to separate elements that have a significant weight from the rest, so these elements do not get clustered.
 * 
 * @param <T>
 */
public class WeightedDDClustering<T> {

	public static class Cluster<T> {
		public final T[] elements;

		public Cluster(T[] elements) {
			this.elements = elements;
		}
	}
	
	private static class Domain<T> {

		private final WeightedLocationAdaptor<T> adaptor;
		private final int startIndex;
		private final int endIndex;
		private final T[] ts;
		private final double minWeight;

		public Domain(final WeightedLocationAdaptor<T> adaptor,
				final int startIndex, final int endIndex, final T[] ts, final double minWeight) {
			super();
			this.adaptor = adaptor;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.ts = ts;
			this.minWeight = minWeight;
		}

		/**
		 * Only elements lighter than minWeight count. Heavier ones become their own clusters and
		 * add nothing to a domain's weight.
		 */
		public double weight() {
			double w = 0.0;
			for (int i = this.startIndex; i < this.endIndex; ++i) {
				double ptw = this.adaptor.getWeight(this.ts[i]);
				if (ptw < this.minWeight) // ignore elements with weight above the minimum weight. Such elements should represent their own cluster.
					w += ptw;
			}
			return w;
		}

		@SuppressWarnings("unchecked")
		public Domain<T>[] split(int nOfParts) {
			double minX = Double.POSITIVE_INFINITY;
			double maxX = Double.NEGATIVE_INFINITY;
			double minY = Double.POSITIVE_INFINITY;
			double maxY = Double.NEGATIVE_INFINITY;
			for (int i = this.startIndex; i < this.endIndex; ++i) {
				double x = this.adaptor.getX(this.ts[i]);
				double y = this.adaptor.getY(this.ts[i]);
				if (x < minX)
					minX = x;
				if (x > maxX)
					maxX = x;
				if (y < minY)
					minY = y;
				if (y > maxY)
					maxY = y;
			}
			boolean useXvalues = (maxX - minX) > (maxY - minY);
			if (useXvalues)
				Arrays.sort(this.ts, this.startIndex, this.endIndex, new XComparator<T>(this.adaptor));
			else
				Arrays.sort(this.ts, this.startIndex, this.endIndex, new YComparator<T>(this.adaptor));

			boolean splitting = true;
			double totalWeight = weight();
			
			int nOfSplittingParts = nOfParts;
			int splits = 0;
			int[] splitIndices = {};

			// Starts with nOfParts and drops one part each time the trailing part comes out
			// lighter than minWeight.
			while (splitting) {
				splits = 0;

				splitIndices = new int[nOfSplittingParts];
				int splitsLimit = nOfSplittingParts - 1;
				// Example: totalWeight 10 in 3 parts gives a target of about 3.33 per part.
				double avgWeight = totalWeight / nOfSplittingParts;
				
				double w = 0.0;
				for (int i = this.startIndex; i < this.endIndex; ++i) {
					double ptw = this.adaptor.getWeight(this.ts[i]);
					if (ptw < this.minWeight) { // ignore elements with weight above the minimum weight. Such elements should represent their own cluster.
						// A cut before element i needs the current part to have reached minWeight
						// and, with i added, the average. At most parts - 1 cuts are made. Heavy
						// elements never trigger a cut and stay in whichever range they fall.
						if (w >= this.minWeight && w + ptw >= avgWeight && splits < splitsLimit) {
							splitIndices[splits++] = i;
							// Element i opens the new part, so its weight starts the running sum.
							w = ptw;
						} else
							w += ptw;
					}
				}
				// Only the trailing part can fall short, since every earlier part reached
				// minWeight before its cut.
				if (w >= this.minWeight)
					splitting = false;
				else {
					/* The last part is lighter than the minimum weight, so this split does not work.
					 * We try one part fewer split.
					 */
					 nOfSplittingParts--;
					 if (nOfSplittingParts <= 1) {
					 	splitting = false;
						splits = 0; // We can't split anymore. It might be necessary to merge all its subclusters to another cluster in the results.
					}
				}
			}

			// splits cuts give splits + 1 consecutive ranges from startIndex to endIndex. With
			// zero cuts the single part is the whole domain.
			Domain<T>[] parts = (Domain<T>[]) new Domain[splits + 1];

			int oldIdx = this.startIndex;
			for (int i = 0; i < splits; ++i) {
				int idx = splitIndices[i];
				parts[i] = new Domain<>(this.adaptor, oldIdx, idx, this.ts, this.minWeight);
				oldIdx = idx;
			}
			parts[splits] = new Domain<>(this.adaptor, oldIdx, this.endIndex, this.ts, this.minWeight);

			return parts;
		}
	}

	private static class XComparator<T> implements Comparator<T> {
		
		private final WeightedLocationAdaptor<T> adaptor;

		public XComparator(WeightedLocationAdaptor<T> adaptor) {
			this.adaptor = adaptor;
		}
		
		@Override
		public int compare(T o1, T o2) {
			return Double.compare(this.adaptor.getX(o1), this.adaptor.getX(o2));
		}
	}
	
	private static class YComparator<T> implements Comparator<T> {

		private final WeightedLocationAdaptor<T> adaptor;

		public YComparator(WeightedLocationAdaptor<T> adaptor) {
			this.adaptor = adaptor;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public int compare(T o1, T o2) {
			return Double.compare(this.adaptor.getY(o1), this.adaptor.getY(o2));
		}
	}
	
	public WeightedDDClustering(WeightedLocationAdaptor<T> adaptor) {
		super();
		this.adaptor = adaptor;
	}
	
	private final WeightedLocationAdaptor<T> adaptor;
	
	/**
	 * Elements with a weight of at least minClusterWeight form clusters of their own.
	 * The remaining elements are split into clusters whose weight is roughly in range (minClusterWeight, 2 * minClusterWeight).
	 */
	public Cluster<T>[] calculateClusters(T[] ts, int minClusterWeight) {
		
		T[] pts = ts.clone();
		// The integer minimum is widened to double for the weight comparisons.
		Domain<T> topDomain = new Domain<T>(this.adaptor, 0, pts.length, pts, minClusterWeight);
		
		Deque<Domain<T>> stack = new ArrayDeque<>();
		stack.add(topDomain);
		
		List<Cluster<T>> clusters = new ArrayList<>();
		
		while (!stack.isEmpty()) {
			Domain<T> d = stack.pop();
			double weight = d.weight();
			// A weight of exactly 2 * minClusterWeight is not split.
			if (weight > 2*minClusterWeight) {
				int parts = 2;
				if (weight < 4*minClusterWeight && weight > 3*minClusterWeight)
					parts = 3;
				// Pushing back a single unsplit part would pop and split it again without end.
				Domain<T>[] ds = d.split(parts);
				if (ds.length == 1) // If the domain did not split, we have to take the points from the domain to the collected clusters.
					addDomainToResult(ds[0], clusters, pts, minClusterWeight);
				else
					for (Domain<T> dd : ds)
						stack.push(dd);
			} else // Domain is not heavier than twice the minimum weight
				addDomainToResult(d, clusters, pts, minClusterWeight);
		}
		
		return clusters.toArray(new Cluster[0]);
	}
	
	/**
	 * Scans the domain.
	 * The points with weight not less than minimum weight are turned into clusters for themselves.
	 * All other points are combined into one cluster.
	 * 
	 * @param domain
	 * @param clusters
	 * @param ts
	 */
	private void addDomainToResult(Domain<T> domain, List<Cluster<T>> clusters, T[] ts, double minClusterWeight) {
		List<T> elements = new ArrayList<>();
		for (int i = domain.startIndex; i < domain.endIndex; ++i) {
			double w = adaptor.getWeight(ts[i]);
			// Uses the same threshold as weight(), so heavy elements never counted toward the
			// domain weight.
			if (w >= minClusterWeight)
				clusters.add(new Cluster<>(Arrays.copyOfRange(ts, i, i + 1)));
			else
				elements.add(ts[i]);
		}
		// The toArray target is built from ts, so the cluster array keeps ts's runtime component
		// type. The light-element cluster is added even when it is empty.
		clusters.add(new Cluster<>(elements.toArray(Arrays.copyOfRange(ts, 0, elements.size()))));
	}
}
