/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.data.simple.SimpleFeatureSource;

/**
 * A store of features kept in one file.
 */
public interface FileDataStore {

	SimpleFeatureSource getFeatureSource() throws IOException;

	void dispose();
}
