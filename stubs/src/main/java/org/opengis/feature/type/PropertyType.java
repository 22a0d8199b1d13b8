/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.opengis.feature.type;

/**
 * The type of an attribute: the Java class of its values and a name for it.
 */
public class PropertyType {

	private final String name;
	private final Class<?> binding;

	public PropertyType(String name, Class<?> binding) {
		this.name = name;
		this.binding = binding;
	}

	public String getName() {
		return this.name;
	}

	public Class<?> getBinding() {
		return this.binding;
	}
}
