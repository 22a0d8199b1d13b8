/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.feature;

public interface FeatureIterator<F> {

	boolean hasNext();

	F next();

	void close();
}
