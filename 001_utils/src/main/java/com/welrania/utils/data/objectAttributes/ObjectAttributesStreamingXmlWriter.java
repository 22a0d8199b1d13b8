package com.welrania.utils.data.objectAttributes;

import com.welrania.utils.data.IOUtils;
import com.welrania.utils.xml.AbstractXmlWriter;
import com.welrania.utils.xml.XmlAttributes;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stream based (which is potentially very time consuming),
 * but memory saving attributes writer.
 *
 */
public class ObjectAttributesStreamingXmlWriter extends AbstractXmlWriter {

	final static String TAG_OBJECT_ATTRIBUTES = "objectAttributes";
	final static String TAG_OBJECT = "object";
	final static String TAG_ATTRIBUTE = "attribute";

	final static String ATTR_OBJECTID = "id";
	final static String ATTR_ATTRIBUTENAME = "name";
	final static String ATTR_ATTRIBUTECLASS = "class";

	/**
	 * Writes a the default xml head tag and opens the
	 * tag for the attributes and then waits for further input
	 * for the object entities
	 *
	 * WARNING: Make sure to call a close method after the last object was written
	 *
	 * WARNING: Make sure to call this method only once
	 *
	 * @param filename
	 * @throws IOException
	 */
	public void openStream(final String filename) throws IOException {
		// Must be called before any writeObject or closeStream.
		this.writer = IOUtils.getBufferedWriter(filename);
		writeXmlHead();
		writeStartTag(TAG_OBJECT_ATTRIBUTES, null);
	}

	/**
	 * Writes a close tag for the attributes file
	 * after the objects where written and closes the file writer.
	 *
	 * WARNING: Make sure to call this method only once
	 *
	 * @throws IOException
	 */
	public void closeStream() throws IOException {
		// Closes the root tag opened by openStream; no more objects can be written after this.
		writeEndTag(TAG_OBJECT_ATTRIBUTES);
		this.writer.close();
	}

	/**
	 * Writes the attributes from one object directly into the file (stream).
	 *
	 * @param id
	 * @param attributes
	 * @throws IOException
	 */
	public void writeObject(final String id, final Map<String,Object> attributes) throws IOException {
        writeStartTag(TAG_OBJECT, new XmlAttributes().add(ATTR_OBJECTID, id));
        
        // ObjectAttributes use HashMaps, so we need to sort the attributes to ensure deterministic output.
        Map<String, Object> objAttributes = new TreeMap<String, Object>();
        // Attributes are written sorted by name. Names and values must be non-null, because the
        // class name and text are taken from the value itself.
        objAttributes.putAll(attributes);
        
        for (Map.Entry<String, Object> objAttribute : objAttributes.entrySet()) {
	        writeStartTag(TAG_ATTRIBUTE
	        		, new XmlAttributes()
	        		.add(ATTR_ATTRIBUTENAME, objAttribute.getKey())
	                .add(ATTR_ATTRIBUTECLASS, objAttribute.getValue().getClass().getCanonicalName()));
	        writeContent(objAttribute.getValue().toString(), false);
	        writeEndTag(TAG_ATTRIBUTE);
        }
        writeEndTag(TAG_OBJECT);
	}
}
