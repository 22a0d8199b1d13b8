package com.welrania.utils.data.objectAttributes.judge;

import com.welrania.utils.data.IOUtils;
import com.welrania.utils.data.Tuple;
import com.welrania.utils.xml.AbstractXmlWriter;
import com.welrania.utils.xml.XmlAttributes;

import java.io.IOException;

/**
 * A simple class for writing object attribute filters to xml
 */
public class ObjectAttributeFiltersXmlWriter extends AbstractXmlWriter {

	/** XML tags for filter */
	static final String TAG_OBJECTATTRIBUTEFILTER = "objectattributefilter",
			TAG_IDFILTER = "idFilter", TAG_PATTERN = "pattern",
			TAG_RANGEFILTER = "rangeFilter", TAG_RANGE = "range",
			TAG_ENUMFILTER = "enumFilter", TAG_BOOLFILTER = "boolFilter",
			TAG_VALUE = "value";

	/** XML attributes for filter */
	static final String ATTR_TYPE = "type", ATTR_ATTNAME = "attname",
			ATTR_MIN = "min", ATTR_MAX = "max";

	/**
	 * The filter object to write
	 */
	private final ObjectAttributeFilters filters;

	/**
	 * Creates a file writer for a filter object
	 * 
	 * @param filters the filter to write
	 */
	public ObjectAttributeFiltersXmlWriter(ObjectAttributeFilters filters) {
		this.filters = filters;
	}

	/**
	 * Saves configuration to supplied file
	 * 
	 * @param filename file name
	 * @throws IOException
	 */
	public void writeFile(String filename) throws IOException {
		// Each call replaces the inherited writer, so one instance can write several files one
		// after another.
		writer = IOUtils.getBufferedWriter(filename);
		writeXmlHead();

		// type of object attributes
		writeStartTag(TAG_OBJECTATTRIBUTEFILTER,
				new XmlAttributes().add(ATTR_TYPE, filters.getSetType()));
		writeContent("", true);

		// write ID filter
		if(!filters.getIdFilters().isEmpty()) {
			writeStartTag(TAG_IDFILTER, null);
			for(String pattern : filters.getIdFilters()) {
				writeStartTag(TAG_PATTERN, null);
				writeContent(pattern, false);
				writeEndTag(TAG_PATTERN);
			}
			writeEndTag(TAG_IDFILTER);
			writeContent("", true);
		}

		// write range filter(s)
		for(String attname : filters.getRangeFilters().keySet()) {
			writeStartTag(TAG_RANGEFILTER,
					new XmlAttributes().add(ATTR_ATTNAME, attname));
			for(Tuple<Double, Double> range : filters.getRangeFilter(attname)) {
				// Min and max are written with Double.toString, so ten million appears as "1.0E7"
				// and an infinite bound as "Infinity". A null bound throws a NullPointerException
				// here.
				writeStartTag(TAG_RANGE, new XmlAttributes().add(ATTR_MIN, range.getFirst().toString())
				.add(ATTR_MAX, range.getSecond().toString()), true);
			}
			writeEndTag(TAG_RANGEFILTER);
			writeContent("", true);
		}

		// write enum filter(s)
		for(String attname : filters.enumFilters.keySet()) {
			writeStartTag(TAG_ENUMFILTER,
					new XmlAttributes().add(ATTR_ATTNAME, attname));
			for(String value : filters.getEnumFilter(attname)) {
				writeStartTag(TAG_VALUE, null);
				writeContent(value, false);				
				writeEndTag(TAG_VALUE);
			}
			writeEndTag(TAG_ENUMFILTER);
			writeContent("", true);
		}

		// write bool filter(s)
		for(String attname : filters.boolFilters.keySet()) {
			writeStartTag(TAG_BOOLFILTER,
					new XmlAttributes().add(ATTR_ATTNAME, attname));
			for(Boolean value : filters.getBoolFilter(attname)) {
				writeStartTag(TAG_VALUE, null);
				// Values are written as "true" or "false". A null entry throws a
				// NullPointerException.
				writeContent(value.toString(), false);				
				writeEndTag(TAG_VALUE);
			}
			writeEndTag(TAG_BOOLFILTER);
			writeContent("", true);
		}


		writeEndTag(TAG_OBJECTATTRIBUTEFILTER);
		setIndentationLevel(-1);
		writeContent("", true);
		writer.close();
	}

}
