/*
 * Round-trips records through a gzip CSV file and reads separator-customised text, checking
 * quoting, embedded line breaks, empty fields and the end of input.
 */
package com.welrania.utils.data.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvTest {

	@Test
	void quotesSeparatorsAndLineBreaksRoundTripThroughGz(@TempDir Path dir) throws IOException {
		// The .gz suffix is the only thing that makes this round trip go through gzip.
		String file = dir.resolve("a.csv.gz").toString();
		// The second record holds quotes, a comma and a newline, which must survive quoting on
		// write; the third record has an empty field.
		String[][] records = { { "id", "text" }, { "1", "say \"hi\", then\nleave" }, { "2", "" } };
		try (CsvWriter writer = new CsvWriter(file)) {
			for (String[] record : records) {
				writer.writeRecord(record);
			}
		}
		try (CsvReader reader = new CsvReader(file)) {
			assertArrayEquals(records[0], reader.readHeader());
			assertArrayEquals(records[1], reader.readRecord());
			assertArrayEquals(records[2], reader.readRecord());
			// null marks the end of input.
			assertNull(reader.readRecord());
		}
	}

	@Test
	void semicolonsWithCrlf() throws IOException {
		// Lines end with CRLF, the last line has no terminator, and the quoted "x;y" keeps its
		// separator inside one field.
		CsvReader reader = new CsvReader(new StringReader("a;b\r\n1;\"x;y\"\r\n3;4"));
		// The separator is set before the first read, so the header is already split on ';'.
		reader.setFieldSeparator(';');
		assertArrayEquals(new String[] { "a", "b" }, reader.readHeader());
		assertArrayEquals(new String[] { "1", "x;y" }, reader.readRecord());
		assertArrayEquals(new String[] { "3", "4" }, reader.readRecord());
		assertNull(reader.readRecord());
	}

	@Test
	void findFieldIndicesMarksMissingNames() {
		// Each wanted name maps to its position in the header: z at 2, w missing as -1, x at 0.
		assertArrayEquals(new int[] { 2, -1, 0 },
				CsvUtils.findFieldIndices(new String[] { "x", "y", "z" }, new String[] { "z", "w", "x" }));
	}
}
