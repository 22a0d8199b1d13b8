/*
 * Parses the object-attribute XML format. Each object element sets the current id, and the text of
 * each attribute element is turned into a Java value by the converter registered for its class
 * name, then passed to a handler. The default handler stores the values in an ObjectAttributes, so
 * reading several files into one instance merges them. Attributes whose class has no converter are
 * dropped, and their class names are gathered for getMissingConverters.
 */
package com.welrania.utils.data.objectAttributes;

import com.welrania.utils.data.coords.Coord;
import com.welrania.utils.data.coords.CoordImpl;
import com.welrania.utils.xml.AbstractXmlParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjectAttributesXmlReader extends AbstractXmlParser {

	/**
	 * Receives each converted value together with the id of the enclosing object, so callers can
	 * consume values without building an ObjectAttributes.
	 */
	public interface AttributeHandler {

		public void handleAttribute(String objectId, String attributeName, Object value);

	}

	/**
	 * Turns the text of one attribute element into its value; an exception thrown here propagates
	 * out of endTag.
	 */
	public interface AttributeConverter {

		public Object convert(String value);

	}

	private final AttributeHandler handler;
	/**
	 * Keyed by canonical class name, the same form the streaming writer puts in the class
	 * attribute, for example java.lang.Integer.
	 */
	private final Map<String, AttributeConverter> converters = new HashMap<String, AttributeConverter>();

	private boolean readCharacters = false;
	private String currentObject = null;
	private String currentAttribute = null;
	private String currentAttributeClass = null;

	private final Set<String> missingConverters = new HashSet<String>();

	public ObjectAttributesXmlReader(final ObjectAttributes attributes) {
		this(new ObjectAttributesCollector(attributes));
	}

	public ObjectAttributesXmlReader(final AttributeHandler handler) {
		this.handler = handler;
		super.setValidating(false);
		this.converters.put(String.class.getCanonicalName(), new StringConverter());
		this.converters.put(Integer.class.getCanonicalName(), new IntegerConverter());
		this.converters.put(Long.class.getCanonicalName(), new LongConverter());
		this.converters.put(Float.class.getCanonicalName(), new FloatConverter());
		this.converters.put(Double.class.getCanonicalName(), new DoubleConverter());
		this.converters.put(Boolean.class.getCanonicalName(), new BooleanConverter());

		// optimized handling for CoordImpl, the Coord class the writers name
		this.converters.put(CoordImpl.class.getCanonicalName(), new CoordConverter());
	}

	@Override
	public void startTag(final String name, final Attributes atts, final Stack<String> context) {
		// The class is only remembered here; the text is converted at the end tag, once all of it
		// has been read.
		if ("attribute".equals(name)) {
			this.currentAttribute = atts.getValue("name");
			this.currentAttributeClass = atts.getValue("class");
			this.readCharacters = true;
		} else if ("object".equals(name)) {
			this.currentObject = atts.getValue("id");
		}
	}

	@Override
	public void endTag(final String name, final String content, final Stack<String> context) {
		if ("attribute".equals(name)) {
			this.readCharacters = false;
			// If the element had no class attribute the key is null, so no converter matches and
			// null is recorded as missing.
			AttributeConverter converter = this.converters.get(this.currentAttributeClass);
			if (converter != null) {
				Object o = converter.convert(content);
				this.handler.handleAttribute(this.currentObject, this.currentAttribute, o);
			} else {
				// remember the class for which no converter exists
				this.missingConverters.add(this.currentAttributeClass);
			}
		} else if ("object".equals(name)) {
			// Clearing the id means an attribute element outside any object is reported with a
			// null id.
			this.currentObject = null;
		}
	}

	/* Only collect character data inside attribute tags. */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.readCharacters) {
			super.characters(ch, start, length);
		}
	}

	private static class ObjectAttributesCollector implements AttributeHandler {

		private final ObjectAttributes oa;

		public ObjectAttributesCollector(final ObjectAttributes oa) {
			this.oa = oa;
		}

		@Override
		public void handleAttribute(final String objectId, final String attributeName, final Object value) {
			this.oa.putAttribute(objectId, attributeName, value);
		}
	}

	private static class StringConverter implements AttributeConverter {
		// save the strings in our own cache to avoid unnecessary memory usage
		// as all strings within the ObjectAttributes are only stored once.
		private final Map<String, String> stringCache = new HashMap<String, String>(1000);
		@Override
		public String convert(final String value) {
			// Equal strings read by one reader share one instance, and the cache keeps every
			// distinct value for the reader's lifetime.
			String s = this.stringCache.get(value);
			if (s == null) {
				s = value;
				this.stringCache.put(s, s);
			}
			return s;
		}
	}

	private static class IntegerConverter implements AttributeConverter {
		@Override
		public Integer convert(final String value) {
			// Non-numeric text throws NumberFormatException, which propagates out of endTag.
			return Integer.valueOf(value);
		}
	}

	private static class LongConverter implements AttributeConverter {
		@Override
		public Long convert(final String value) {
			return Long.valueOf(value);
		}
	}

	private static class FloatConverter implements AttributeConverter {
		@Override
		public Float convert(final String value) {
			return Float.valueOf(value);
		}
	}

	private static class DoubleConverter implements AttributeConverter {
		@Override
		public Double convert(final String value) {
			return Double.valueOf(value);
		}
	}

	private static class BooleanConverter implements AttributeConverter {
		@Override
		public Boolean convert(final String value) {
			// Any text other than true, ignoring case, yields false instead of an error.
			return Boolean.valueOf(value);
		}
	}

	private static class CoordConverter implements AttributeConverter {

		@Override
		public Coord convert(String value) {
			// Expects the form (x;y): for example "(1.5;2.0)" becomes 1.5 and 2.0, while text
			// without a semicolon fails on sa[1].
			value = value.replace("(", "");
			value = value.replace(")", "");
			final String[] sa = value.split(";");
			return new CoordImpl(Double.parseDouble(sa[0]), Double.parseDouble(sa[1]));
		}
	}

	/**
	 * Returns the live set, so it keeps growing if the same reader parses more files.
	 */
	public Collection<String> getMissingConverters() {
		return this.missingConverters;
	}

}
