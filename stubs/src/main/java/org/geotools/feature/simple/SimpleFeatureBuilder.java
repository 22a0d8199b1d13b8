/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Collects values in attribute order and builds a feature from them.
 */
public class SimpleFeatureBuilder {

	private static long nextId = 1;

	private final SimpleFeatureType type;
	private final List<Object> values = new ArrayList<>();

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = type;
	}

	public void add(Object value) {
		this.values.add(value);
	}

	/**
	 * Attributes without a value are null; a null id gets a generated "fid-N". The builder is
	 * empty afterwards.
	 */
	public SimpleFeature buildFeature(String id) {
		Object[] array = new Object[this.type.getAttributeDescriptors().size()];
		for (int i = 0; i < array.length && i < this.values.size(); i++) {
			array[i] = this.values.get(i);
		}
		this.values.clear();
		if (id == null) {
			synchronized (SimpleFeatureBuilder.class) {
				id = "fid-" + nextId++;
			}
		}
		return new SimpleFeature(id, this.type, array);
	}
}
