/*
 * Fills one filter set with an id pattern, a range, an enum and a bool filter, writes it to XML,
 * and checks each section in the text.
 */
package com.welrania.utils.data.objectAttributes.judge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrania.utils.data.IOUtils;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectAttributeFiltersXmlWriterTest {

	@Test
	void writesEachSectionWithItsValues(@TempDir Path dir) throws IOException {
		ObjectAttributeFilters filters = new ObjectAttributeFilters("persons");
		filters.addIdFilter("p_.*");
		filters.addRangeFilter("age", 18, 65);
		filters.addEnumFilter("mode", "car");
		filters.addBoolFilter("employed", true);
		String file = dir.resolve("filters.xml").toString();
		new ObjectAttributeFiltersXmlWriter(filters).writeFile(file);

		// Collapsing every run of whitespace to one space lets the patterns below match whatever
		// indentation and line breaks the writer uses; the " ?" in them covers a space between
		// tags.
		String xml = IOUtils.readFile(file).replaceAll("\\s+", " ");
		// Passing xml as the message prints the whole file when a check fails.
		assertTrue(xml.contains("<objectattributefilter type=\"persons\">"), xml);
		assertTrue(xml.matches(".*<idFilter> ?<pattern>p_\\.\\*</pattern> ?</idFilter>.*"), xml);
		// Bounds are written as doubles, so 18 appears as 18.0.
		assertTrue(xml.matches(".*<rangeFilter attname=\"age\"> ?<range min=\"18.0\" max=\"65.0\" ?/> ?</rangeFilter>.*"), xml);
		assertTrue(xml.matches(".*<enumFilter attname=\"mode\"> ?<value>car</value> ?</enumFilter>.*"), xml);
		assertTrue(xml.matches(".*<boolFilter attname=\"employed\"> ?<value>true</value> ?</boolFilter>.*"), xml);
	}
}
