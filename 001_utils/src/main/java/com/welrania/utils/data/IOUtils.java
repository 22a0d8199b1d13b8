/*
 * Opens text readers, byte streams and writers, picking gzip, bzip2, zstd or zip handling from the
 * lowercased filename suffix. Every reader and input stream it builds passes the bytes through
 * UnicodeInputStream before charset decoding. Both read methods look for input in the same order:
 * the exact path on disk, then a "name.zip!/inner" path into an archive, then the path with .gz,
 * .bz2 or .zst appended, and finally the classpath. An optional FilePositionReporter is given the
 * FileChannel of a file opened from disk before any reading happens. The remaining helpers read
 * whole files or streams into strings, copy files and streams, count lines and test suffixes.
 */
package com.welrania.utils.data;

import com.github.luben.zstd.ZstdInputStream;
import com.github.luben.zstd.ZstdOutputStream;
import com.welrania.utils.UncheckedIOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Locale;

import org.anarres.parallelgzip.ParallelGZIPInputStream;
import org.anarres.parallelgzip.ParallelGZIPOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class can be used to read files with specific BufferedReader. The
 * reader can read text, gzipped text, zipped text and will decode UnicodeBOMs
 * automatically (like normal text editors).
 */
public class IOUtils {

	/**
	 * Suffixes are only compared against names lowercased with Locale.ROOT, so "DATA.GZ" and
	 * "data.gz" are treated alike.
	 */
	private static final String GZ = ".gz";
	private static final String BZIP2 = ".bz2";
	private static final String ZIP = ".zip";
	private static final String ZST = ".zst";

	/**
	 * 4096 * 1024 = 4,194,304. This is a char count for each BufferedReader and a byte count for
	 * each BufferedInputStream built here.
	 */
	private static final int BUFFER_SIZE = 4096 * 1024;
	/**
	 * 64 * 1024 = 65,536, passed as the second constructor argument of every
	 * ParallelGZIPInputStream created here.
	 */
	private static final int GZIP_BUFFER_SIZE = 64 * 1024;

	public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
	public static final Charset CHARSET_WINDOWS_ISO88591 = StandardCharsets.ISO_8859_1;

	/**
	 * Read once from system properties when the class loads.
	 */
	public static final String NATIVE_NEWLINE = System.getProperty("line.separator");
	public static final String NATIVE_FILE_SEPARATOR = System.getProperty("file.separator");

	private static final Logger log = LogManager.getLogger(IOUtils.class);

	/**
	 * This method can be used to read a file into a BufferedReader that can be
	 * also a compressed textfile (gzip, bzip2, zstd or zip).
	 * 
	 * File names with .zip!/ concated will be opened as content from a zipfile.
	 * 
	 * @param filename
	 * @return A BufferedReader is returned.
	 * @throws FileNotFoundException
	 *             if it is not possible to locate the file with given name.
	 * @throws IOException
	 */
	public static BufferedReader getBufferedReader(String filename) throws FileNotFoundException, IOException {
		// Defaults to UTF-8 and no position reporting.
		return getBufferedReader(filename, CHARSET_UTF8, null);
	}

	public static BufferedReader getBufferedReader(String filename, FilePositionReporter reporter)
			throws FileNotFoundException, IOException {
		return getBufferedReader(filename, CHARSET_UTF8, reporter);
	}

	/**
	 * see {@link #getBufferedReader(String)}
	 * 
	 * @param filename
	 * @param charset
	 *            e.g. StandardCharsets.UTF_8 or "windows-1252"
	 * @return A BufferedReader is returned.
	 * @throws FileNotFoundException
	 *             if it is not possible to locate the file with given name.
	 * @throws IOException
	 */
	public static BufferedReader getBufferedReader(String filename, Charset charset)
			throws FileNotFoundException, IOException {
		return getBufferedReader(filename, charset, null);
	}
		
	/**
	 * Returns a reader that the caller must close, or throws FileNotFoundException when no disk
	 * file, archive entry or classpath resource matches. The first branch that matches decides the
	 * source. Later branches are not tried, even if the chosen source later fails to decompress.
	 */
	public static BufferedReader getBufferedReader(String filename, Charset charset, FilePositionReporter reporter)
			throws FileNotFoundException, IOException {

		BufferedReader infile = null;
		
		if (filename == null) {
			throw new FileNotFoundException("No filename given (filename == null)");
		}

		// Locale.ROOT keeps the suffix tests independent of the JVM default locale, which for some
		// languages changes how letters are lowercased.
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		// An existing file wins, even if its name also contains ".zip!/".
		if (new File(filename).exists()) {
			// Reading goes through the channel rather than a plain file stream so the reporter can
			// be given the same channel the data flows through. Channels.newInputStream closes the
			// channel when the stream is closed.
			FileChannel channel = new RandomAccessFile(filename, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				// Called before any decompressor is built, so the channel is still at position
				// zero when the reporter receives it.
				reporter.start(channel);
			}
			if (lcFilename.endsWith(GZ)) {
				infile = new BufferedReader(
						new InputStreamReader(
								new UnicodeInputStream(new ParallelGZIPInputStream(fis, GZIP_BUFFER_SIZE)),
								charset),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(BZIP2)) {
				// Only the bzip2 path puts a BufferedInputStream under the decompressor. The gzip
				// and zstd decompressors read the raw stream directly.
				infile = new BufferedReader(
						new InputStreamReader(
								new UnicodeInputStream(
										new BZip2CompressorInputStream(new BufferedInputStream(fis, BUFFER_SIZE))),
								charset),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(ZST)) {
				infile = new BufferedReader(
						new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(fis)), charset),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(ZIP)) {
				// The archive is opened a second time by name through commons-compress. The entry
				// data is read through zf, not through fis.
				ZipFile zf = new ZipFile(filename);
				ZipArchiveEntry firstEntry = null;
				Enumeration<? extends ZipArchiveEntry> enu = zf.getEntries();
				while (enu.hasMoreElements()) {
					ZipArchiveEntry entry = enu.nextElement();
					// Entries named "__MACOSX..." are skipped, and exactly one other entry must
					// remain. For example, {"data.txt", "__MACOSX/._data.txt"} opens data.txt,
					// while {"a.txt", "b.txt"} throws on reaching b.txt.
					if (entry.getName().startsWith("__MACOSX")) {
						continue;
					}
					if (firstEntry != null) {
						zf.close();
						fis.close();
						throw new IOException("Zip file has more than one entry, unclear which to read. " + filename);
					} else {
						firstEntry = entry;
					}
				}
				// Both handles are closed before throwing when the archive holds no entries or
				// only "__MACOSX" entries.
				if (firstEntry == null) {
					zf.close();
					fis.close();
					throw new IOException("Zip file is empty. " + filename);
				}
				InputStream zis = zf.getInputStream(firstEntry);
				// zf is handed to the wrapper together with the entry stream and is not closed in
				// this method.
				InputStream zipCloseInputStream = new ZipUtils.CloseZipFileInputStream(zis, zf);
				// The entry's own suffix picks the inner decompression. For example, "logs.zip"
				// holding "day1.gz" is unzipped and then gunzipped.
				String lcInsideName = firstEntry.getName().toLowerCase(Locale.ROOT);
				if (lcInsideName.endsWith(GZ)) {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(
									new ParallelGZIPInputStream(zipCloseInputStream, GZIP_BUFFER_SIZE)), charset),
							IOUtils.BUFFER_SIZE);
				} else if (lcInsideName.endsWith(BZIP2)) {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(new BZip2CompressorInputStream(
									new BufferedInputStream(zipCloseInputStream, BUFFER_SIZE))), charset),
							IOUtils.BUFFER_SIZE);
				} else if (lcInsideName.endsWith(ZST)) {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(zipCloseInputStream)), charset),
							IOUtils.BUFFER_SIZE);
				} else {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(zipCloseInputStream), charset),
							IOUtils.BUFFER_SIZE);
				}
				// fis is closed here because the entry bytes come from zf. fis served only to
				// supply the channel to the reporter.
				fis.close();
			} else {
				infile = new BufferedReader(new InputStreamReader(new UnicodeInputStream(fis), charset),
						IOUtils.BUFFER_SIZE);
			}
		} else if (lcFilename.contains(ZIP + "!/")) {
			// Archive!
			int pos = lcFilename.indexOf(ZIP + "!/");
			// pos + 4 keeps the 4-char ".zip", and pos + 6 skips the 6-char ".zip!/". For example,
			// with "a/b.zip!/c/d.txt.gz", pos is 3, so the archive is "a/b.zip" and the entry is
			// "c/d.txt.gz". The indexes come from the lowercased name and are applied to the
			// original.
			String zipFilename = filename.substring(0, pos + 4);
			String insideFilename = filename.substring(pos + 6);
			InputStream zipIs = ZipUtils.getZipEntryInputStream(zipFilename, insideFilename);
			// Because the full name ends with the entry name, its suffix picks the decompressor.
			// No reporter is called on this path.
			if (lcFilename.endsWith(GZ)) {
				infile = new BufferedReader(
						new InputStreamReader(
								new UnicodeInputStream(new ParallelGZIPInputStream(zipIs, GZIP_BUFFER_SIZE)),
								charset),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(BZIP2)) {
				infile = new BufferedReader(
						new InputStreamReader(
								new UnicodeInputStream(
										new BZip2CompressorInputStream(new BufferedInputStream(zipIs, BUFFER_SIZE))),
								charset),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(ZST)) {
				infile = new BufferedReader(
						new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(zipIs)), charset),
						IOUtils.BUFFER_SIZE);
			} else {
				infile = new BufferedReader(new InputStreamReader(new UnicodeInputStream(zipIs), charset),
						IOUtils.BUFFER_SIZE);
			}
		} else if (new File(filename + GZ).exists()) {
			FileChannel channel = new RandomAccessFile(filename + GZ, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new BufferedReader(
					new InputStreamReader(
							new UnicodeInputStream(new ParallelGZIPInputStream(fis, GZIP_BUFFER_SIZE)),
							charset),
					IOUtils.BUFFER_SIZE);
		} else if (new File(filename + BZIP2).exists()) {
			FileChannel channel = new RandomAccessFile(filename + BZIP2, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new BufferedReader(
					new InputStreamReader(
							new UnicodeInputStream(
									new BZip2CompressorInputStream(new BufferedInputStream(fis, BUFFER_SIZE))),
							charset),
					IOUtils.BUFFER_SIZE);
		} else if (new File(filename + ZST).exists()) {
			FileChannel channel = new RandomAccessFile(filename + ZST, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new BufferedReader(
					new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(fis)), charset),
					IOUtils.BUFFER_SIZE);
		} else {
			// The name is looked up as a resource through IOUtils' class loader, so it is resolved
			// against the classpath roots and not the working directory.
			InputStream stream = IOUtils.class.getClassLoader().getResourceAsStream(filename);
			if (stream != null) {
				// Suffix handling matches the disk case. Classpath sources never reach the
				// reporter and are logged at info level.
				if (lcFilename.endsWith(GZ)) {
					infile = new BufferedReader(
							new InputStreamReader(
									new UnicodeInputStream(new ParallelGZIPInputStream(stream, GZIP_BUFFER_SIZE)),
									charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				} else if (lcFilename.endsWith(BZIP2)) {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(new BZip2CompressorInputStream(
									new BufferedInputStream(stream, BUFFER_SIZE))), charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				} else if (lcFilename.endsWith(ZST) ) {
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(stream)), charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				} else {
					infile = new BufferedReader(new InputStreamReader(new UnicodeInputStream(stream), charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				}
			} else {
				// Only .gz and .zst are tried on the classpath, not .bz2. If both resources exist,
				// the .zst one is checked last and replaces the .gz reader, which is closed.
				stream = IOUtils.class.getClassLoader().getResourceAsStream(filename + GZ);
				if (stream != null) {
					infile = new BufferedReader(
							new InputStreamReader(
									new UnicodeInputStream(new ParallelGZIPInputStream(stream, GZIP_BUFFER_SIZE)),
									charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename + GZ);
				}
				stream = IOUtils.class.getClassLoader().getResourceAsStream(filename + ZST);
				if (stream != null) {
					if (infile != null) {
						infile.close();
					}
					infile = new BufferedReader(
							new InputStreamReader(new UnicodeInputStream(new ZstdInputStream(stream)), charset),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename + ZST);
				}
			}
		}

		// infile is still null here only when no branch matched, for example when the classpath
		// fallback found neither resource.
		if (infile == null) {
			throw new FileNotFoundException(filename);
		}
		return infile;
	}

	public static InputStream getBufferedInputStream(String filename) throws FileNotFoundException, IOException {
		return getBufferedInputStream(filename, null);
	}

	/**
	 * Uses the same lookup order, suffix rules and zip checks as the reader variant, but returns
	 * bytes without charset decoding. Gzip and plain sources get an outer BUFFER_SIZE
	 * BufferedInputStream, while bzip2 and zstd sources are returned as bare UnicodeInputStreams.
	 */
	public static InputStream getBufferedInputStream(String filename, FilePositionReporter reporter)
			throws FileNotFoundException, IOException {

		InputStream infile = null;
		
		if (filename == null) {
			throw new FileNotFoundException("No filename given (filename == null)");
		}

		String lcFilename = filename.toLowerCase(Locale.ROOT);
		if (new File(filename).exists()) {
			FileChannel channel = new RandomAccessFile(filename, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			if (lcFilename.endsWith(GZ)) {
				infile = new BufferedInputStream(
						new UnicodeInputStream(new ParallelGZIPInputStream(fis, GZIP_BUFFER_SIZE)),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(BZIP2)) {
				// The only buffer here sits below the decompressor, on the compressed bytes.
				infile = new UnicodeInputStream(new BZip2CompressorInputStream(new BufferedInputStream(fis, BUFFER_SIZE)));

			} else if (lcFilename.endsWith(ZST)) {
				infile = new UnicodeInputStream(new ZstdInputStream(fis));
			} else if (lcFilename.endsWith(ZIP)) {
				ZipFile zf = new ZipFile(filename);
				ZipArchiveEntry firstEntry = null;
				Enumeration<? extends ZipArchiveEntry> enu = zf.getEntries();
				while (enu.hasMoreElements()) {
					ZipArchiveEntry entry = enu.nextElement();
					if (entry.getName().startsWith("__MACOSX")) {
						continue;
					}
					if (firstEntry != null) {
						zf.close();
						fis.close();
						throw new IOException("Zip file has more than one entry, unclear which to read. " + filename);
					} else {
						firstEntry = entry;
					}
				}
				if (firstEntry == null) {
					zf.close();
					fis.close();
					throw new IOException("Zip file is empty. " + filename);
				}
				InputStream zis = zf.getInputStream(firstEntry);
				InputStream zipCloseInputStream = new ZipUtils.CloseZipFileInputStream(zis, zf);
				String lcInsideName = firstEntry.getName().toLowerCase(Locale.ROOT);
				if (lcInsideName.endsWith(GZ)) {
					infile = new BufferedInputStream(
							new UnicodeInputStream(new ParallelGZIPInputStream(zipCloseInputStream, GZIP_BUFFER_SIZE)),
							IOUtils.BUFFER_SIZE);
				} else if (lcInsideName.endsWith(BZIP2)) {
					infile = new UnicodeInputStream(new BZip2CompressorInputStream(
							new BufferedInputStream(zipCloseInputStream, BUFFER_SIZE)));
				} else if (lcInsideName.endsWith(ZST)) {
					infile = new UnicodeInputStream(new ZstdInputStream(zipCloseInputStream));
				} else {
					infile = new BufferedInputStream(new UnicodeInputStream(zipCloseInputStream), IOUtils.BUFFER_SIZE);
				}
				// As in the reader variant, the entry is read through zf, so fis is no longer
				// needed.
				fis.close();
			} else {
				infile = new BufferedInputStream(new UnicodeInputStream(fis), IOUtils.BUFFER_SIZE);
			}
		} else if (lcFilename.contains(ZIP + "!/")) {
			// Archive!
			int pos = lcFilename.indexOf(ZIP + "!/");
			// Same offsets as the reader variant: +4 keeps ".zip" and +6 skips ".zip!/".
			String zipFilename = filename.substring(0, pos + 4);
			String insideFilename = filename.substring(pos + 6);
			InputStream zipIs = ZipUtils.getZipEntryInputStream(zipFilename, insideFilename);
			if (lcFilename.endsWith(GZ)) {
				infile = new BufferedInputStream(
						new UnicodeInputStream(new ParallelGZIPInputStream(zipIs, GZIP_BUFFER_SIZE)),
						IOUtils.BUFFER_SIZE);
			} else if (lcFilename.endsWith(BZIP2)) {
				infile = new UnicodeInputStream(new BZip2CompressorInputStream(new BufferedInputStream(zipIs, BUFFER_SIZE)));
			} else if (lcFilename.endsWith(ZST)) {
				infile = new UnicodeInputStream(new ZstdInputStream(zipIs));
			} else {
				infile = new BufferedInputStream(new UnicodeInputStream(zipIs), IOUtils.BUFFER_SIZE);
			}
		} else if (new File(filename + GZ).exists()) {
			FileChannel channel = new RandomAccessFile(filename + GZ, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new BufferedInputStream(new UnicodeInputStream(new ParallelGZIPInputStream(fis, GZIP_BUFFER_SIZE)),
					IOUtils.BUFFER_SIZE);
		} else if (new File(filename + BZIP2).exists()) {
			FileChannel channel = new RandomAccessFile(filename + BZIP2, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new UnicodeInputStream(new BZip2CompressorInputStream(new BufferedInputStream(fis, BUFFER_SIZE)));
		} else if (new File(filename + ZST).exists()) {
			FileChannel channel = new RandomAccessFile(filename + ZST, "r").getChannel();
			InputStream fis = Channels.newInputStream(channel);
			if (reporter != null) {
				reporter.start(channel);
			}
			infile = new UnicodeInputStream(new ZstdInputStream(fis));
		} else {
			InputStream stream = IOUtils.class.getClassLoader().getResourceAsStream(filename);
			if (stream != null) {
				if (lcFilename.endsWith(GZ)) {
					infile = new BufferedInputStream(new UnicodeInputStream(new ParallelGZIPInputStream(stream, GZIP_BUFFER_SIZE)),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				} else if (lcFilename.endsWith(BZIP2)) {
					infile = new UnicodeInputStream(
							new BZip2CompressorInputStream(new BufferedInputStream(stream, BUFFER_SIZE)));
					log.info("loading file from classpath: " + filename);
				} else if (lcFilename.endsWith(ZST) ) {
					infile = new UnicodeInputStream(new ZstdInputStream(stream));
					log.info("loading file from classpath: " + filename);
				} else {
					infile = new BufferedInputStream(new UnicodeInputStream(stream), IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename);
				}
			} else {
				// Same fallback as the reader variant: only .gz and .zst are tried, and a .zst
				// resource replaces an already opened .gz one after closing it.
				stream = IOUtils.class.getClassLoader().getResourceAsStream(filename + GZ);
				if (stream != null) {
					infile = new BufferedInputStream(
							new UnicodeInputStream(new ParallelGZIPInputStream(stream, GZIP_BUFFER_SIZE)),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename + GZ);
				}
				stream = IOUtils.class.getClassLoader().getResourceAsStream(filename + ZST);
				if (stream != null) {
					if (infile != null) {
						infile.close();
					}
					infile = new BufferedInputStream(new UnicodeInputStream(new ZstdInputStream(stream)),
							IOUtils.BUFFER_SIZE);
					log.info("loading file from classpath: " + filename + ZST);
				}
			}
		}

		if (infile == null) {
			throw new FileNotFoundException(filename);
		}
		return infile;

	}

	/**
	 * Files.newOutputStream with no options creates the file or truncates an existing one. Only
	 * .gz and .zst are compressed. Any other name, including ".bz2" and ".zip", gets plain
	 * uncompressed text. The writer must be closed for the compressed stream to be finished.
	 */
	public static BufferedWriter getBufferedWriter(String filename, Charset charset)
			throws FileNotFoundException, IOException {
		if (filename == null) {
			throw new FileNotFoundException("No filename given (filename == null)");
		}
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		if (lcFilename.endsWith(GZ)) {
			return new BufferedWriter(
					new OutputStreamWriter(new ParallelGZIPOutputStream(Files.newOutputStream(new File(filename).toPath())), charset));
		} else if (lcFilename.endsWith(ZST)) {
			return new BufferedWriter(
					new OutputStreamWriter(new ZstdOutputStream(Files.newOutputStream(new File(filename).toPath())), charset));
		} else {
			return new BufferedWriter(
					new OutputStreamWriter(Files.newOutputStream(new File(filename).toPath()), charset));
		}
	}

	/**
	 * Only file.getName() is tested, so a directory such as "out.gz/" in the path does not turn on
	 * compression. Otherwise this behaves like the String variant.
	 */
	public static BufferedWriter getBufferedWriter(File file, Charset charset) throws IOException {

		if (file == null) {
			throw new FileNotFoundException("No file given (file == null)");
		}
		String filename = file.getName();
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		if (lcFilename.endsWith(GZ)) {
			return new BufferedWriter(
					new OutputStreamWriter(new ParallelGZIPOutputStream(Files.newOutputStream(file.toPath())), charset));
		} else if (lcFilename.endsWith(ZST)) {
			return new BufferedWriter(
					new OutputStreamWriter(new ZstdOutputStream(Files.newOutputStream(file.toPath())), charset));
		} else {
			return new BufferedWriter(
					new OutputStreamWriter(Files.newOutputStream(file.toPath()), charset));
		}
	}

	/**
	 * The BufferedOutputStream uses its default buffer size, not BUFFER_SIZE. Suffix handling
	 * matches getBufferedWriter.
	 */
	public static BufferedOutputStream getBufferedOutputStream(String filename) throws IOException {
		if (filename == null) {
			throw new FileNotFoundException("No filename given (filename == null)");
		}
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		if (lcFilename.endsWith(GZ)) {
			return new BufferedOutputStream(new ParallelGZIPOutputStream(Files.newOutputStream(new File(filename).toPath())));
		} else if (lcFilename.endsWith(ZST)) {
			return new BufferedOutputStream(new ZstdOutputStream(Files.newOutputStream(new File(filename).toPath())));
		} else {
			return new BufferedOutputStream(Files.newOutputStream(new File(filename).toPath()));
		}

	}

	public static BufferedWriter getBufferedWriter(String filename)
			throws FileNotFoundException, IOException {
		// Always UTF-8 for this overload.
		return getBufferedWriter(filename, CHARSET_UTF8);
	}

	/**
	 * Uses the full reader lookup, including decompression and the classpath fallback, and closes
	 * the reader once the whole text has been read.
	 */
	public static String readFile(String filename) throws IOException {
		try (BufferedReader r = getBufferedReader(filename)) {
			return readStream(r);
		}
	}

	/**
	 * Appends 4096-char chunks until read returns -1, so an empty source yields "". A
	 * SocketTimeoutException ends the loop with a warning and returns the text read so far, not an
	 * exception. The reader is not closed.
	 */
	public static String readStream(Reader r) throws IOException {
		StringBuilder sb = new StringBuilder(4096);
		char[] buf = new char[4096];
		try {
			int len = 0;
			while ((len = r.read(buf)) > -1) {
				sb.append(buf, 0, len);
			}
		} catch (SocketTimeoutException e) {
			log.warn("socket time out: " + e.getMessage());
		}
		return sb.toString();
	}

	public static String readStream(InputStream in) throws IOException {
		// InputStreamReader without a charset decodes with the JVM default charset, not
		// CHARSET_UTF8. The stream is left open.
		return readStream(new InputStreamReader(in));
	}

	/**
	 * The target is created or truncated. Any IOException from opening or copying is rethrown
	 * wrapped, with the original as its cause. Failures while closing are only printed, so they
	 * never replace an earlier exception.
	 */
	public static void copyFile(File fromFile, File toFile) throws IOException {
		InputStream from = null;
		OutputStream to = null;
		try {
			from = Files.newInputStream(fromFile.toPath());
			to = Files.newOutputStream(toFile.toPath());
			copyStream(from, to);
		} catch (IOException e) {
			throw new IOException(e);
		} finally {
			if (from != null) {
				try {
					from.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies all bytes from the given input stream to the given output stream.
	 * Neither stream is closed.
	 * 
	 * @param fromStream
	 * @param toStream
	 * @throws IOException
	 */
	public static void copyStream(InputStream fromStream, OutputStream toStream) throws IOException {
		// Copies in 4096-byte chunks until end of stream.
		byte[] buffer = new byte[4096];
		int bytesRead;

		while ((bytesRead = fromStream.read(buffer)) != -1) {
			toStream.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Get the number of lines of a file. The file will be completely read even
	 * if the number of lines is sought.
	 * 
	 * @param filename
	 * @return number of lines
	 */
	public static int getNumberOfLines(String filename) {
		try {
			// Reads the exact path with FileReader, so there is no decompression, no classpath
			// fallback and the default charset is used. readLine counting gives "a\nb" as 2,
			// "a\nb\n" as 2 and an empty file as 0. An IOException is rethrown as the project's
			// unchecked UncheckedIOException.
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			int lines = 0;
			while (reader.readLine() != null) {
				lines++;
			}
			reader.close();
			return lines;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Counts .zip as compressed, and the names are lowercased first. A null name throws
	 * NullPointerException from toLowerCase.
	 */
	public static boolean isFileCompressed(String filename) {
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		return lcFilename.endsWith(GZ) || lcFilename.endsWith(ZST)
				|| lcFilename.endsWith(BZIP2)
				|| lcFilename.endsWith(ZIP);
	}

	/**
	 * Case-insensitive, and also accepts the ending followed by one compression suffix. For
	 * example, ("Data.CSV.gz", ".csv") is true. The ending is matched as raw text, so ("x.tsv",
	 * "sv") is also true.
	 */
	public static boolean hasFileEnding(String filename, String ending) {
		String lcFilename = filename.toLowerCase(Locale.ROOT);
		String lcEnding = ending.toLowerCase(Locale.ROOT);
		return lcFilename.endsWith(lcEnding) || lcFilename.endsWith(lcEnding + GZ)
				|| lcFilename.endsWith(lcEnding + ZST)
				|| lcFilename.endsWith(lcEnding + BZIP2)
				|| lcFilename.endsWith(lcEnding + ZIP);
	}

}
