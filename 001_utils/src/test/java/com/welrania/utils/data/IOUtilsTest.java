/*
 * Checks IOUtils readers and writers. Text with non-ASCII letters, written plain, gzip or zstd
 * compressed, comes back unchanged. A zip with one entry reads with or without an "!/entry" path,
 * and a UTF-8 byte-order mark is skipped. A missing file or entry raises FileNotFoundException.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilsTest {

	@TempDir
	Path dir;

	@Test
	void readsWhatItsWriterWrotePlainGzAndZst() throws IOException {
		// Only the file ending differs between runs, so writer and reader pick the compression
		// from it. The name goes into each assertion message.
		for (String name : new String[] { "a.txt", "a.txt.gz", "a.txt.zst" }) {
			String file = dir.resolve(name).toString();
			try (BufferedWriter w = IOUtils.getBufferedWriter(file)) {
				w.write("line one\nzwei Zeilen äöü\n");
			}
			assertEquals("line one\nzwei Zeilen äöü\n", IOUtils.readFile(file), name);
		}
	}

	@Test
	void readsZipWithOneEntryAndEntryPath() throws IOException {
		Path zip = dir.resolve("a.zip");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("inner/name.txt"));
			zos.write("zipped text".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		// Without an entry path, the archive's single entry is read.
		assertEquals("zipped text", IOUtils.readFile(zip.toString()));
		assertEquals("zipped text", IOUtils.readFile(zip + "!/inner/name.txt"));
		// Naming an entry that does not exist fails when the reader is opened, not later when it
		// is read.
		assertThrows(FileNotFoundException.class, () -> IOUtils.getBufferedReader(zip + "!/inner/other.txt"));
	}

	@Test
	void skipsUtf8ByteOrderMark() throws IOException {
		Path file = dir.resolve("bom.txt");
		try (OutputStream os = Files.newOutputStream(file)) {
			// These three bytes are the UTF-8 byte-order mark, and readLine must not return them.
			os.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
			os.write("id;name".getBytes(StandardCharsets.UTF_8));
		}
		try (BufferedReader r = IOUtils.getBufferedReader(file.toString())) {
			assertEquals("id;name", r.readLine());
		}
	}

	@Test
	void missingFileThrowsFileNotFound() {
		assertThrows(FileNotFoundException.class, () -> IOUtils.getBufferedReader(dir.resolve("none.txt").toString()));
	}
}
