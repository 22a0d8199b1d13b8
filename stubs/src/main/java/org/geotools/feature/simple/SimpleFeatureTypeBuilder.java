/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SimpleFeatureTypeBuilder {

	private String name;
	private CoordinateReferenceSystem crs;
	private final List<AttributeDescriptor> descriptors = new ArrayList<>();
	private int nextLength = -1;

	public void setName(String name) {
		this.name = name;
	}

	public void setCRS(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	/**
	 * Sets the length of the attribute added next.
	 */
	public SimpleFeatureTypeBuilder length(int length) {
		this.nextLength = length;
		return this;
	}

	public void add(String name, Class<?> binding) {
		this.descriptors.add(new AttributeDescriptor(name, binding, this.nextLength));
		this.nextLength = -1;
	}

	public SimpleFeatureType buildFeatureType() {
		return new SimpleFeatureType(this.name, this.crs, new ArrayList<>(this.descriptors));
	}
}
