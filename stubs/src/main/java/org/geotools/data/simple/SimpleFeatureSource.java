/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public interface SimpleFeatureSource extends FeatureSource<SimpleFeatureType, SimpleFeature> {

	@Override
	SimpleFeatureCollection getFeatures() throws IOException;
}
