/*
 * Checks that StringReader reads back, in order, what StringWriter wrote to a data stream,
 * including repeated strings, null values and the text "null", which must stay distinct from null.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringWriterTest {

	@Test
	void readerReadsWhatWriterWroteNullIncluded() throws IOException {
		List<String> values = Arrays.asList("x", "y", "x", null, null, "null");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringWriter writer = new StringWriter(new DataOutputStream(bytes));
		for (String s : values) {
			writer.write(s);
		}
		StringReader reader = new StringReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		List<String> read = new ArrayList<>();
		// Exactly as many values are read as were written, one read() call each.
		for (int i = 0; i < values.size(); i++) {
			read.add(reader.read());
		}
		assertEquals(values, read);
	}
}
