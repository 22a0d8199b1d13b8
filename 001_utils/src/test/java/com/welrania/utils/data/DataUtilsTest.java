/*
 * Checks several data helpers. Id sets are written and read through a gzip file name, and arrays
 * go through StreamUtils. FileTypeGuesser detects XML, and FilePositionReporter reports progress
 * during a read. StringUtils formats file names and byte sizes, and Enumerator, CompactMap and
 * FloatUtils are checked too. Files go into a JUnit temporary directory that is removed after each
 * test.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataUtilsTest {

	@TempDir
	Path dir;

	@Test
	void idSetRoundTrip() throws IOException {
		// The ids include a space and a non-ASCII letter, and both must come back unchanged and in
		// order.
		Set<String> ids = new LinkedHashSet<>(List.of("a", "b 2", "ü"));
		String file = dir.resolve("ids.txt.gz").toString();
		new IdSetTxtWriter(ids).writeFile(file);
		Set<String> read = new LinkedHashSet<>();
		new IdSetTxtReader(read).readFile(file);
		assertEquals(ids, read);
	}

	@Test
	void streamUtilsArraysRoundTrip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		StreamUtils.writeIntArray(out, new int[] { 3, -1, 7 }, true);
		StreamUtils.writeDoubleArray(out, new double[] { 0.5, -2 }, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// readIntArray gets no length while readDoubleArray is told 2, matching the true and false
		// flags passed when writing.
		assertArrayEquals(new int[] { 3, -1, 7 }, StreamUtils.readIntArray(in));
		assertArrayEquals(new double[] { 0.5, -2 }, StreamUtils.readDoubleArray(in, 2));
	}

	@Test
	void fileTypeGuesserFindsRootTagAndDtd() throws IOException {
		Path xml = dir.resolve("net.xml");
		Files.writeString(xml, "<?xml version=\"1.0\"?>\n<!DOCTYPE network SYSTEM \"http://example.invalid/dtd/network_v1.dtd\">\n<network name=\"x\"/>\n");
		FileTypeGuesser guesser = new FileTypeGuesser(xml.toString());
		assertTrue(guesser.isXml());
		assertEquals("network", guesser.getXmlRootElement());
		// Only the file name after the last slash of the DOCTYPE system id is expected, not the
		// whole URL.
		assertEquals("network_v1.dtd", guesser.getXmlSystemId());

		Path txt = dir.resolve("notes.txt");
		Files.writeString(txt, "<network/>");
		// A .txt file whose content looks like XML is expected not to count as XML.
		assertFalse(new FileTypeGuesser(txt.toString()).isXml());
	}

	@Test
	void filePositionReporterReportsWhileIOUtilsReads() throws Exception {
		Path file = dir.resolve("big.txt");
		try (BufferedWriter w = IOUtils.getBufferedWriter(file.toString())) {
			for (int i = 0; i < 1000; i++) {
				w.write("line " + i + "\n");
			}
		}
		List<Long> positions = new ArrayList<>();
		List<Long> finalCall = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		FilePositionReporter reporter = new FilePositionReporter(10);
		// While reading, the observer gets calls with reading true. A last call with reading false
		// counts down the latch.
		reporter.addObserver((pos, size, reading) -> {
			if (reading) {
				positions.add(pos);
			} else {
				finalCall.addAll(List.of(pos, size));
				done.countDown();
			}
		});
		try (BufferedReader r = IOUtils.getBufferedReader(file.toString(), reporter)) {
			// The sleeps leave time for reports during the read, and the latch waits up to 5
			// seconds for the last call after the reader is closed.
			Thread.sleep(100);
			assertEquals("line 0", r.readLine());
			Thread.sleep(300);
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The last call passes -1 as the position and the file size as the size.
		assertEquals(List.of(-1L, Files.size(file)), finalCall);
		assertFalse(positions.isEmpty());
		// The last position reported while reading must equal the full file size.
		assertEquals(Files.size(file), (long) positions.get(positions.size() - 1));
	}

	@Test
	void stringUtilsFilenameAndBytes() {
		// Umlauts are spelled out, ö as oe and ß as ss, and the space and dot become underscores.
		assertEquals("Groesse_2_txt", StringUtils.asFilename("Größe 2.txt"));
		// Leading and trailing blanks and dots are dropped, and a run of underscores, spaces and
		// dots collapses to one underscore.
		assertEquals("a_b", StringUtils.asFilename("  a__ .b. "));
		// Below 1024 bytes the count is written plainly. 2048 gives 2.0 KB, 1572864 = 1.5 * 1024 *
		// 1024 gives 1.5 MB, and 3 << 30 gives 3.0 GB, so each unit steps by 1024 with one
		// decimal.
		assertEquals("1023 B", StringUtils.formatBytes(1023));
		assertEquals("2.0 KB", StringUtils.formatBytes(2048));
		assertEquals("1.5 MB", StringUtils.formatBytes(1572864));
		assertEquals("3.0 GB", StringUtils.formatBytes(3L << 30));
	}

	@Test
	void enumeratorCompactMapAndFloatUtils() {
		Enumerator<String> enumerator = new Enumerator<>();
		// Indices 0, 1, … are handed out in first-seen order, a repeated text gets its old index
		// back, and get(int) maps an index back to its text.
		assertEquals(0, enumerator.get("x"));
		assertEquals(1, enumerator.get("y"));
		assertEquals(0, enumerator.get("x"));
		assertEquals("y", enumerator.get(1));

		CompactMap<String> map = new CompactMap<>();
		map.put(3f, "three");
		map.put(1f, "one");
		// put returns the value it replaces. floor and ceil find the nearest key at or below and
		// at or above the argument, or null if there is none, and values come in key order.
		assertEquals("one", map.put(1f, "uno"));
		assertEquals("uno", map.get(1f));
		assertNull(map.get(2f));
		assertEquals("uno", map.floor(2f));
		assertEquals("three", map.ceil(2f));
		assertNull(map.floor(0.5f));
		assertNull(map.ceil(4f));
		assertEquals(List.of("uno", "three"), List.copyOf(map.values()));

		// NaN counts as equal to NaN, unlike with ==, and 0 counts as equal to -0, unlike with
		// Float.equals.
		assertTrue(FloatUtils.equal(Float.NaN, Float.NaN));
		assertTrue(FloatUtils.equal(0f, -0f));
		assertFalse(FloatUtils.equal(1f, Float.NaN));
	}
}
