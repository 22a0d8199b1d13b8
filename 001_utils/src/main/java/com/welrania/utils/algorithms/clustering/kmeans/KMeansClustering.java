/*
 * Assigns elements to a fixed number of clusters with k-means on the coordinates from the
 * DistanceAdaptor. calculateClusters first picks distinct random elements as starting centers. It
 * then alternates between moving each center to the mean of its members and assigning each element
 * to the nearest center by getDistance. It stops when a pass changes no assignment or after
 * maxNOfLoops passes. With equallySized set, a cluster that becomes overfull at once gives one
 * member to the nearest cluster that is not yet full.
 */
package com.welrania.utils.algorithms.clustering.kmeans;

import com.welrania.utils.algorithms.DistanceAdaptor;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Random;

import org.apache.log4j.Logger;

public final class KMeansClustering <T> {
	
	private static final Logger log = Logger.getLogger(KMeansClustering.class);
	
	public static class Cluster<T> {
		
		public final double x;
		public final double y;
		public final T[] elements;

		public Cluster(double x, double y, T[] elements) {
			super();
			this.x = x;
			this.y = y;
			this.elements = elements;
		}
	}
	
	private final DistanceAdaptor<T> adaptor;
	
	private final Random random;
	private int maxNOfLoops = 128;
	private boolean equallySized = false;

	public KMeansClustering(DistanceAdaptor<T> adaptor, Random random) {
		super();
		this.adaptor = adaptor;
		this.random = random;
	}

	public void setMaxNumberOfLoops(int maxNOfLoops) {
		this.maxNOfLoops = maxNOfLoops;
	}
	
	public void setEquallySized(boolean equallySized) {
		this.equallySized = equallySized;
	}
	
	/**
	 * 
	 * @return Array[nOfClusters]
	 */
	@SuppressWarnings("unchecked")
	public Cluster<T>[] calculateClusters(T[] ts, int nOfClusters) {
		
		int nOfTs = ts.length;
		// Ceiling of the even share: 10 elements in 3 clusters gives 4. This value is only used
		// when equallySized is set.
		int maxClusterSize = (int)Math.ceil(nOfTs / (double)nOfClusters);
		
		log.info("number of clusters: " + nOfClusters);
		log.info("max cluster size: " + maxClusterSize);
		
		if (nOfClusters > nOfTs)
			throw new IllegalArgumentException("The number of clusters must be equal or less than the number of elements to be clustered.");

		double[] cx = new double[nOfClusters];
		double[] cy = new double[nOfClusters];
		
		int[] indices = new int[nOfClusters];
		for (int i = 0; i < nOfClusters; ++i) {
			boolean foundNewCenter = false;
			int idx = -1;
			// Draws again until the index differs from every earlier pick, so the starting centers
			// are distinct elements. The size check above ensures there are enough elements.
			while (!foundNewCenter) {
				foundNewCenter = true;
				idx = this.random.nextInt(nOfTs);
				for (int j = 0; j < i; ++j)
					if (indices[j] == idx)
						foundNewCenter = false;
			}
			indices[i] = idx;
			
			T t = ts[idx];
			cx[i] = this.adaptor.getX(t);
			cy[i] = this.adaptor.getY(t);
		}
		
		int[] cntsPerCluster = new int[nOfClusters];
		int[] oldCluster = new int[nOfTs];
		int[] cluster = new int[nOfTs];
		
		int changes = 1;
		// changes starts at 1, so the first pass runs whenever maxNOfLoops is positive.
		for (int loop = 0; changes > 0 && loop < this.maxNOfLoops; ++loop) {
			if (loop > 0) {
				// calculate centers
				for (int i = 0; i < nOfClusters; ++i) {
					// A cluster with no members keeps its previous center, which also avoids
					// dividing by zero below.
					if (cntsPerCluster[i] > 0) {
						cx[i] = 0.0;
						cy[i] = 0.0;
					}
				}
				// Before the swap below, cluster still holds the previous pass's assignment, so
				// the centers are the means of those members.
				for (int i = 0; i < nOfTs; ++i) {
					final int clusterIdx = cluster[i];
					cx[clusterIdx] += this.adaptor.getX(ts[i]);
					cy[clusterIdx] += this.adaptor.getY(ts[i]);
				}
				for (int i = 0; i < nOfClusters; ++i) {
					if (cntsPerCluster[i] > 0) {
						cx[i] /= cntsPerCluster[i];
						cy[i] /= cntsPerCluster[i];
					}
				}
			}
			
			// swap last and current loop
			int[] tmp = oldCluster;
			// The previous assignment moves to oldCluster for counting changes. Every entry of
			// cluster is overwritten in the pass below.
			oldCluster = cluster;
			cluster = tmp;
			
			// assign each element to the nearest center
			Arrays.fill(cntsPerCluster, 0);
			for (int i = 0; i < nOfTs; ++i) {
				if (i % 5000 == 0 && i > 0)
					log.info("loop " + loop + " -- element " + i);
				
				T t = ts[i];
				int nearestClusterIdx = -1;
				double nearestClusterDistance = Double.POSITIVE_INFINITY;
				for (int j = 0; j < nOfClusters; ++j) {
					double dist = this.adaptor.getDistance(cx[j], cy[j], t);
					if (dist < nearestClusterDistance) {
						nearestClusterDistance = dist;
						nearestClusterIdx = j;
					}
				}
				cluster[i] = nearestClusterIdx;
				cntsPerCluster[nearestClusterIdx]++;
				
				// Counts grow in index order, so the limit only sees elements 0 to i.
				if (this.equallySized && cntsPerCluster[nearestClusterIdx] > maxClusterSize) {
					// had to assign more than maxClusterSize - now find the point of this cluster that is closest to another cluster that is not full yet
					int otherT = -1;
					int otherCluster = -1;
					double otherDist = Double.POSITIVE_INFINITY;
					// Searches only the assigned elements 0 to i of the overfull cluster, against
					// clusters below maxClusterSize. It picks the element-cluster pair with the
					// smallest distance, so the moved element may be i or an earlier one.
					for (int j = 0; j <= i; ++j) {
						if (cluster[j] == nearestClusterIdx) {
							for (int k = 0; k < nOfClusters; ++k) {
								if (k == nearestClusterIdx)
									continue; // don't check nearest cluster, since we exceeded its limit
								if (cntsPerCluster[k] >= maxClusterSize) // cluster already full, no use to check with this cluster
									continue;
								
								double dist = this.adaptor.getDistance(cx[k], cy[k], ts[j]);
								if (dist < otherDist) {
									otherDist = dist;
									otherCluster = k;
									otherT = j;
								}
							}
						}
					}
					
					// assign this other point to the other cluster
					cluster[otherT] = otherCluster;
					// These adjustments keep the counts equal to the actual membership that the
					// output arrays are sized from.
					cntsPerCluster[nearestClusterIdx]--;
					cntsPerCluster[otherCluster]++;
				}
			}
			
			// count changes
			changes = 0;
			// On the first pass oldCluster is all zeros, so elements assigned to cluster 0 are not
			// counted as changes.
			for (int i = 0; i < nOfTs; ++i)
				if (cluster[i] != oldCluster[i])
					changes++;
			
			// assignments done
			log.info("Loop " + loop + " had " + changes + " changes.");
		}

		// The one-element array of the input's runtime component type supplies the class for the
		// outer array. This makes clusters a real T[][] of that type.
		T[] tmp = (T[]) Array.newInstance(ts.getClass().getComponentType(), 1);
		T[][] clusters = (T[][]) Array.newInstance(tmp.getClass(), nOfClusters);
		for (int i = 0; i < nOfClusters; ++i) {
			clusters[i] = (T[]) Array.newInstance(ts.getClass().getComponentType(), cntsPerCluster[i]);
		}
		
		// cnts2 holds the next free slot in each cluster. Because cntsPerCluster matches the final
		// assignment, each inner array is filled exactly.
		int[] cnts2 = new int[nOfClusters];
		for (int i = 0; i < nOfTs; ++i) {
			int clusterIdx = cluster[i];
			clusters[clusterIdx][cnts2[clusterIdx]] = ts[i];
			cnts2[clusterIdx]++;
		}
		
		Cluster<T>[] result = new Cluster[nOfClusters];
		for (int i = 0; i < nOfClusters; ++i) {
			// The centers are those used in the last assignment pass and are not recomputed from
			// the final members.
			result[i] = new Cluster<>(cx[i], cy[i], clusters[i]);
		}
		
		return result;
	}
	
}
