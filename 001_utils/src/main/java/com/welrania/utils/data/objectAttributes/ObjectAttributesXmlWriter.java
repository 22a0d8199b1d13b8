package com.welrania.utils.data.objectAttributes;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Writes a whole ObjectAttributes in the format of ObjectAttributesStreamingXmlWriter, objects
 * sorted by id and attributes by name.
 */
public class ObjectAttributesXmlWriter {

	private final ObjectAttributes attributes;

	public ObjectAttributesXmlWriter(final ObjectAttributes attributes) {
		this.attributes = attributes;
	}

	public void writeFile(final String filename) throws IOException {
		ObjectAttributesStreamingXmlWriter writer = new ObjectAttributesStreamingXmlWriter();
		writer.openStream(filename);
		for (String id : new TreeSet<String>(this.attributes.getObjectIds())) {
			writer.writeObject(id, this.attributes.getAttributes(id));
		}
		writer.closeStream();
	}
}
