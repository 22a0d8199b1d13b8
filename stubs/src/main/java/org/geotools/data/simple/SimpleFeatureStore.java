/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * A feature source that features can be added to.
 */
public interface SimpleFeatureStore extends SimpleFeatureSource {

	void addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException;
}
