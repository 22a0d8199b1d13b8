/*
 * Writes object attributes to XML with the streaming writer and the whole-store writer, reads them
 * back, and checks that every value returns with the same type. It also checks the command-line
 * merge, where a later input file wins, and that the reader skips an attribute whose class it
 * cannot convert while recording that class name.
 */
package com.welrania.utils.data.objectAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welrania.utils.data.IOUtils;
import com.welrania.utils.data.coords.CoordImpl;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectAttributesXmlTest {

	@TempDir
	Path dir;

	/**
	 * One value for each type covered; maps are compared with equals, so a value read back as
	 * another type, such as Long for Integer, fails the test, and 1L << 40 is beyond int range.
	 */
	private static Map<String, Object> values(String text) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("text", text);
		map.put("int", 42);
		map.put("long", 1L << 40);
		map.put("float", 1.5f);
		map.put("double", -2.25);
		map.put("bool", true);
		map.put("coord", new CoordImpl(1.5, -3.0));
		return map;
	}

	private static ObjectAttributes read(String file) {
		ObjectAttributes read = new ObjectAttributes();
		new ObjectAttributesXmlReader(read).parse(file);
		return read;
	}

	@Test
	void streamingWriterThenReader() throws IOException {
		// Runs the same round trip for a plain file and a .gz file.
		for (String name : new String[] { "oa.xml", "oa.xml.gz" }) {
			String file = dir.resolve(name).toString();
			ObjectAttributesStreamingXmlWriter writer = new ObjectAttributesStreamingXmlWriter();
			writer.openStream(file);
			// The ampersand and angle brackets must be escaped on write and restored on read.
			writer.writeObject("a", values("fish & <chips>"));
			writer.writeObject("b", values("plain"));
			writer.closeStream();

			// The file is read only after closeStream has finished it.
			ObjectAttributes read = read(file);
			assertEquals(values("fish & <chips>"), read.getAttributes("a"));
			assertEquals(values("plain"), read.getAttributes("b"));
		}
	}

	@Test
	void wholeStoreWriterThenReader() throws IOException {
		ObjectAttributes attributes = new ObjectAttributes();
		// Object 1 gets every type and object 2 a single text, so objects with different attribute
		// sets share one file.
		values("x").forEach((k, v) -> attributes.putAttribute("1", k, v));
		attributes.putAttribute("2", "text", "y");
		String file = dir.resolve("whole.xml").toString();
		new ObjectAttributesXmlWriter(attributes).writeFile(file);

		ObjectAttributes read = read(file);
		assertEquals(Set.of("1", "2"), read.getObjectIds());
		assertEquals(values("x"), read.getAttributes("1"));
		assertEquals(Map.of("text", "y"), read.getAttributes("2"));
	}

	@Test
	void mergeTakesTheLaterFilesValue() throws IOException {
		ObjectAttributes first = new ObjectAttributes();
		first.putAttribute("a", "age", 30);
		first.putAttribute("a", "name", "Ann");
		ObjectAttributes second = new ObjectAttributes();
		second.putAttribute("a", "age", 31);
		second.putAttribute("b", "name", "Bob");
		String in1 = dir.resolve("in1.xml").toString();
		String in2 = dir.resolve("in2.xml").toString();
		String out = dir.resolve("out.xml").toString();
		new ObjectAttributesXmlWriter(first).writeFile(in1);
		new ObjectAttributesXmlWriter(second).writeFile(in2);

		// The arguments are the output file followed by the input files in merge order.
		MergeObjectAttributes.main(new String[] { out, in1, in2 });

		ObjectAttributes merged = read(out);
		// age appears in both inputs and takes the later file's 31, while name from the first file
		// and object b from the second are both kept.
		assertEquals(31, merged.getAttribute("a", "age"));
		assertEquals("Ann", merged.getAttribute("a", "name"));
		assertEquals("Bob", merged.getAttribute("b", "name"));
	}

	@Test
	void attributeWithoutConverterIsSkippedAndListed() throws IOException {
		String file = dir.resolve("unknown.xml").toString();
		try (BufferedWriter w = IOUtils.getBufferedWriter(file)) {
			// The first attribute names java.time.Instant as its class, and an ordinary Integer
			// follows it in the same object.
			w.write("<?xml version=\"1.0\"?>\n<objectAttributes><object id=\"a\">"
					+ "<attribute name=\"when\" class=\"java.time.Instant\">2020-01-01T00:00:00Z</attribute>"
					+ "<attribute name=\"n\" class=\"java.lang.Integer\">7</attribute>"
					+ "</object></objectAttributes>\n");
		}
		ObjectAttributes read = new ObjectAttributes();
		ObjectAttributesXmlReader reader = new ObjectAttributesXmlReader(read);
		reader.parse(file);
		// The unconvertible attribute is dropped, parsing goes on to the next one, and its class
		// is listed once.
		assertNull(read.getAttribute("a", "when"));
		assertEquals(7, read.getAttribute("a", "n"));
		assertEquals(Set.of("java.time.Instant"), Set.copyOf(reader.getMissingConverters()));
	}
}
