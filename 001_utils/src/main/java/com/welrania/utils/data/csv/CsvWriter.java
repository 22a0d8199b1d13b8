/*
 * Writes records as delimited text through a Writer, one line per writeRecord call. Each value is
 * written raw unless it contains the quote, the separator, \n or \r. In that case it is wrapped in
 * quotes with inner quotes doubled, so those characters survive inside a field. The separator and
 * the record terminator can be changed between records; the terminator defaults to \n.
 */
package com.welrania.utils.data.csv;

import com.welrania.utils.data.IOUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A writer for CSV files.
 *
 */
public class CsvWriter implements Closeable, Flushable {

    private char fieldSeparator = ',';
    private final char quoteCharacter = '"';
    private String newline = "\n";
    private final Writer writer;

    public CsvWriter(String filename) throws FileNotFoundException, IOException {
        this.writer = IOUtils.getBufferedWriter(filename);
    }

    public CsvWriter(String filename, Charset charset) throws FileNotFoundException, IOException {
        this.writer = IOUtils.getBufferedWriter(filename, charset);
    }

    /**
     * OutputStreamWriter uses the platform default charset.
     */
    public CsvWriter(OutputStream stream) {
        this.writer = new OutputStreamWriter(stream);
    }

    public CsvWriter(Writer writer) {
        this.writer = writer;
    }

    public void setFieldSeparator(final char fieldSeparator) {
        this.fieldSeparator = fieldSeparator;
    }

    public void setRecordSeparator(final String recordSeparator) {
        this.newline = recordSeparator;
    }

    public void writeRecord(final String... values) throws IOException {
        // A separator goes before every value but the first, so n values give n-1 separators.
        boolean firstWritten = false;

        for (String val : values) {
            if (firstWritten) {
                this.writer.append(this.fieldSeparator);
            } else {
                firstWritten = true;
            }

            // A null is written as an empty field and cannot be told apart from an empty string.
            if (val != null) {
                writeValue(val);
            }
        }

        // An empty values array still writes a bare record terminator.
        writeRecordEnd();
    }

    private void writeValue(final String val) throws IOException {
        // e.g. he said "hi" becomes "he said ""hi""", while a plain value such as abc passes
        // unchanged.
        if ((val.indexOf(this.quoteCharacter) >= 0)
                || (val.indexOf(this.fieldSeparator) >= 0)
                || (val.indexOf('\n') >= 0)
                || (val.indexOf('\r') >= 0)) {
            this.writer.append(this.quoteCharacter);
            int length = val.length();
            for (int i = 0; i < length; i++) {
                char c = val.charAt(i);
                this.writer.write(c);
                if (c == this.quoteCharacter) {
                    this.writer.write(c);
                }
            }
            this.writer.append(this.quoteCharacter);
        } else {
            this.writer.append(val);
        }
    }

    private void writeRecordEnd() throws IOException {
        this.writer.append(this.newline);
    }

    @Override
    public void flush() throws IOException {
        this.writer.flush();
    }

    @Override
    public void close() throws IOException {
        this.writer.close();
    }
}
