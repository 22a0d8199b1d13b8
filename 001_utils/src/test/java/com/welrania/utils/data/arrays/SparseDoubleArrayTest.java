/*
 * Fills a sparse double array through its three write methods, saves it to bytes and loads it into
 * a fresh array. The checks cover the values, the entry count, the default read and the order of
 * entries.
 */
package com.welrania.utils.data.arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class SparseDoubleArrayTest {

	@Test
	void saveAndLoadKeepValuesAndUnsetReadsZero() throws IOException {
		SparseDoubleArray array = new SparseDoubleArray();
		array.set(50, 1.5);
		array.set(2, 4);
		// Position 50 already holds 1.5, so the increment 1 applies and gives 2.5; the 9 would be
		// used only for an absent position.
		array.setOrIncrement(50, 9, 1);
		// Position 7 is absent, so it is set to 3 and the increment 100 goes unused.
		array.setOrIncrement(7, 3, 100);
		// Position 2 holds 4, so max(4, 10) stores 10.
		array.setOrCompute(2, 10, Math::max);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SparseDoubleArrayIO.save(new DataOutputStream(bytes), array);

		SparseDoubleArray loaded = new SparseDoubleArray();
		SparseDoubleArrayIO.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), loaded);
		assertEquals(3, loaded.numberOfEntries());
		assertEquals(10, loaded.get(2));
		assertEquals(3, loaded.get(7));
		assertEquals(2.5, loaded.get(50));
		assertEquals(0, loaded.get(8));
		StringBuilder order = new StringBuilder();
		// Entries iterate by ascending position, not in insertion order 50, 2, 7.
		loaded.entries().forEach(e -> order.append(e.getPosition()).append(' '));
		assertEquals("2 7 50 ", order.toString());
	}
}
