/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data.collection;

import java.util.Iterator;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Features held in a list, which is used as given.
 */
public class ListFeatureCollection implements SimpleFeatureCollection {

	private final List<SimpleFeature> features;

	public ListFeatureCollection(SimpleFeatureType type, List<SimpleFeature> features) {
		this.features = features;
	}

	@Override
	public int size() {
		return this.features.size();
	}

	@Override
	public SimpleFeatureIterator features() {
		Iterator<SimpleFeature> iter = this.features.iterator();
		return new SimpleFeatureIterator() {
			public boolean hasNext() {
				return iter.hasNext();
			}

			public SimpleFeature next() {
				return iter.next();
			}

			public void close() {
			}
		};
	}
}
