package com.welrania.utils.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * Opens the named entry of a zip archive. Closing the returned stream closes the archive too.
	 *
	 * @throws FileNotFoundException if the archive or the entry does not exist
	 */
	public static InputStream getZipEntryInputStream(String zipFilename, String entryName) throws IOException {
		if (!new File(zipFilename).isFile()) {
			throw new FileNotFoundException(zipFilename);
		}
		ZipFile zf = ZipFile.builder().setFile(zipFilename).get();
		ZipArchiveEntry entry = zf.getEntry(entryName);
		if (entry == null) {
			zf.close();
			throw new FileNotFoundException(zipFilename + "!/" + entryName);
		}
		return new CloseZipFileInputStream(zf.getInputStream(entry), zf);
	}

	/**
	 * Reads an entry's stream and closes the entry and its ZipFile on close().
	 */
	public static class CloseZipFileInputStream extends FilterInputStream {

		private final ZipFile zipFile;

		public CloseZipFileInputStream(InputStream entry, ZipFile zf) {
			super(entry);
			this.zipFile = zf;
		}

		@Override
		public void close() throws IOException {
			try {
				super.close();
			} finally {
				this.zipFile.close();
			}
		}
	}
}
