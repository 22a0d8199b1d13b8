/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.opengis.feature.simple;

/**
 * A feature: an id and one value per attribute of its type.
 */
public class SimpleFeature {

	private final String id;
	private final SimpleFeatureType type;
	private final Object[] values;

	public SimpleFeature(String id, SimpleFeatureType type, Object[] values) {
		this.id = id;
		this.type = type;
		this.values = values;
	}

	public String getID() {
		return this.id;
	}

	public Object getDefaultGeometry() {
		return this.type.getGeometryDescriptor() == null ? null
				: getAttribute(this.type.getGeometryDescriptor().getLocalName());
	}

	/**
	 * The value of the named attribute; null for an unknown name.
	 */
	public Object getAttribute(String name) {
		int idx = this.type.indexOf(name);
		return idx < 0 ? null : this.values[idx];
	}
}
