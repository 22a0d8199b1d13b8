/*
 * Ordered list of name and value pairs that is passed to the XML writer. The add methods return
 * this instance, so calls chain, and the values are escaped only when they are written.
 */
package com.welrania.utils.xml;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class XmlAttributes {

	/**
	 * Insertion order is kept and duplicate names are allowed; both are written as given.
	 */
	private final List<XmlAttribute> attributes = new LinkedList<XmlAttribute>();

	public XmlAttributes() {
	}


	public XmlAttributes add(String name, String value) {
		this.attributes.add(new XmlAttribute(name, value));
		return this;
	}


	/**
	 * Uses Double.toString, so 1 becomes "1.0" and 1e7 becomes "1.0E7".
	 */
	public XmlAttributes add(String name, double value) {
		this.attributes.add(new XmlAttribute(name, Double.toString(value)));
		return this;
	}


	public XmlAttributes add(String name, int value) {
		this.attributes.add(new XmlAttribute(name, Integer.toString(value)));
		return this;
	}


	public XmlAttributes add(String name, long value) {
		this.attributes.add(new XmlAttribute(name, Long.toString(value)));
		return this;
	}


	public XmlAttributes add(String name, boolean value) {
		this.attributes.add(new XmlAttribute(name, Boolean.toString(value)));
		return this;
	}


	/**
	 * Read-only view; the list itself changes only through the add methods.
	 */
	public List<XmlAttribute> getAttributes() {
		return Collections.unmodifiableList(this.attributes);
	}



	public static class XmlAttribute {
		public final String name;
		public final String value;
		public XmlAttribute(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

}
