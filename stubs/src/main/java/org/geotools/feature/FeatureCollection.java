/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.feature;

public interface FeatureCollection<T, F> {

	int size();

	FeatureIterator<F> features();
}
