/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.opengis.feature.simple;

import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A named, ordered list of attributes; the first geometry attribute is the default geometry.
 */
public class SimpleFeatureType {

	private final String typeName;
	private final CoordinateReferenceSystem crs;
	private final List<AttributeDescriptor> descriptors;

	public SimpleFeatureType(String typeName, CoordinateReferenceSystem crs, List<AttributeDescriptor> descriptors) {
		this.typeName = typeName;
		this.crs = crs;
		this.descriptors = Collections.unmodifiableList(descriptors);
	}

	public String getTypeName() {
		return this.typeName;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return this.crs;
	}

	public List<AttributeDescriptor> getAttributeDescriptors() {
		return this.descriptors;
	}

	/**
	 * The first attribute bound to a JTS geometry, or null.
	 */
	public AttributeDescriptor getGeometryDescriptor() {
		for (AttributeDescriptor d : this.descriptors) {
			if (Geometry.class.isAssignableFrom(d.getType().getBinding())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The position of the named attribute, or -1.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < this.descriptors.size(); i++) {
			if (this.descriptors.get(i).getLocalName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
