/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureSource<T, F> {

	T getSchema();

	FeatureCollection<T, F> getFeatures() throws IOException;
}
