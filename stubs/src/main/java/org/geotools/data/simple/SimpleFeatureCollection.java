/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data.simple;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public interface SimpleFeatureCollection extends FeatureCollection<SimpleFeatureType, SimpleFeature> {

	@Override
	SimpleFeatureIterator features();
}
