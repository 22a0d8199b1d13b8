/*
 * Walks the objects of an ObjectAttributes that carry one named attribute, yielding each object's
 * id and that attribute's value. hasNext advances the underlying map iterator past objects lacking
 * the attribute and parks the first match. next moves that match into the current id and value,
 * which getId and getValue then read.
 */
package com.welrania.utils.data.objectAttributes;

import java.util.Iterator;
import java.util.Map;

public class ObjectAttributeIterator {

	private final ObjectAttributes attributes;
	private final String attributeName;
	private final Iterator<Map.Entry<String, Object[]>> mapIterator;

	private Map.Entry<String, Object[]> nextEntry = null;
	private String currentKey = null;
	private Object currentValue = null;

	public ObjectAttributeIterator(final ObjectAttributes attributes, final String attributeName) {
		this.attributes = attributes;
		this.attributeName = attributeName;
		this.mapIterator = this.attributes.attributes.entrySet().iterator();
	}

	public boolean hasNext() {
		// Repeated hasNext calls without next return true for the same parked entry rather than
		// skipping it.
		while (this.nextEntry == null || ObjectAttributes.getAttribute(this.nextEntry.getValue(), this.attributeName) == null) {
			if (this.mapIterator.hasNext()) {
				this.nextEntry = this.mapIterator.next();
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Without a preceding true hasNext nothing is parked, so the id and value keep their previous
	 * values.
	 */
	public void next() {
		if (this.nextEntry != null) {
			this.currentKey = this.nextEntry.getKey();
			this.currentValue = ObjectAttributes.getAttribute(this.nextEntry.getValue(), this.attributeName);
			this.nextEntry = null;
		}

	}

	public String getId() {
		return this.currentKey;
	}

	public Object getValue() {
		return this.currentValue;
	}

}
