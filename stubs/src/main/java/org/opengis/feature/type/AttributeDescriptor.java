/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.opengis.feature.type;

/**
 * One attribute of a feature type. The length bounds text columns in a shapefile's .dbf.
 */
public class AttributeDescriptor {

	private final String localName;
	private final PropertyType type;
	private final int length;

	public AttributeDescriptor(String localName, Class<?> binding, int length) {
		this.localName = localName;
		this.type = new PropertyType(binding.getSimpleName(), binding);
		this.length = length;
	}

	public String getLocalName() {
		return this.localName;
	}

	public PropertyType getType() {
		return this.type;
	}

	/**
	 * The maximum text length, or -1 where none was set.
	 */
	public int getLength() {
		return this.length;
	}
}
