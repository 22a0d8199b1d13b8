/*
 * Parses delimited text record by record from a buffered reader and returns each record's fields
 * as a String array. readRecord drives a character loop over a 1024-char buffer that is refilled
 * on demand. A field ends at an unquoted separator, and a record ends at an unquoted \r or \n,
 * with \r\n counted once. Quotes can wrap a field so that it contains separators and line breaks,
 * and a doubled quote inside them yields one quote. At end of input readRecord closes the reader
 * and returns null.
 */
package com.welrania.utils.data.csv;

import com.welrania.utils.data.IOUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reader for CSV files.
 *
 */
public class CsvReader implements Closeable {

    private char fieldSeparator = ',';
    private final char quoteCharacter = '"';
    private final Reader reader;
    private final char[] buf = new char[1024];
    /**
     * buflength holds the last read() result, so -1 marks end of input; bufpos is the next char to
     * consume.
     */
    private int buflength = 0;
    private int bufpos = 0;
    /**
     * Kept across calls because a \r ends one record while its \n is only consumed at the start of
     * the next readRecord call.
     */
    private boolean lastWasReturn = false;
    private boolean headerRead = false;
    private final StringBuilder fieldValue = new StringBuilder(32);
    private final ArrayList<String> parts = new ArrayList<>();

    public CsvReader(String filename) throws FileNotFoundException, IOException {
        this.reader = IOUtils.getBufferedReader(filename);
    }

    public CsvReader(String filename, Charset charset) throws FileNotFoundException, IOException{
        this.reader = IOUtils.getBufferedReader(filename, charset);
    }

    /**
     * InputStreamReader here uses the platform default charset.
     */
    public CsvReader(InputStream stream) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
    }

    public CsvReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    public void setFieldSeparator(final char fieldSeparator) {
        this.fieldSeparator = fieldSeparator;
    }

    public String[] readHeader() throws IOException {
        // headerRead is set by readRecord, so readHeader must be called before any readRecord
        // call.
        if (this.headerRead) {
            throw new IllegalStateException("CSV header already read.");
        }

        return readRecord();
    }

    public Map<String, Integer> buildIndexLookupFromHeader(String[] header) {
        Map<String, Integer> lookup = new LinkedHashMap<>(header.length);
        for (int i = 0; i < header.length; i++) {
            // With duplicate header names the later column index overwrites the earlier one, while
            // the key keeps its first insertion position.
            lookup.put(header[i], i);
        }
        return lookup;
    }

    public String[] readRecord() throws IOException {
        this.headerRead = true;

        this.parts.clear();
        boolean recordComplete = false;
        boolean quoteOpen = false;
        this.fieldValue.setLength(0);
        boolean useNextQuote = false;
        // Only separators, quotes and other text set hasFields, not line breaks; it separates a
        // final unterminated record from plain end of input, while a lone newline still yields one
        // empty field.
        boolean hasFields = false;

        while (!recordComplete) {

            // Refill only when the buffer is used up; the inner loop may stop mid-buffer at a
            // record end and resume here on the next call.
            if (this.bufpos == this.buflength) {
                updateBuffer();
            }

            // With no pending text, end of input closes the reader and returns null, and later
            // calls do the same.
            if (this.buflength < 0) {
                // EOF
                if (hasFields) {
                    // final field when file is not newline terminated
                    this.parts.add(this.fieldValue.toString());
                    recordComplete = true;
                } else {
                    this.reader.close();
                    return null;
                }
            } else {

                while (this.bufpos < this.buflength) {
                    char c = this.buf[this.bufpos];
                    this.bufpos++;

                    if (c == '\r' && !quoteOpen) {
                        this.parts.add(this.fieldValue.toString());
                        this.fieldValue.setLength(0);
                        this.lastWasReturn = true;
                        recordComplete = true;
                        break;
                    }

                    if (c == '\n' && !quoteOpen) {
                        // some files have \r\n, others have \n
                        // if it's \r\n, it's fine if we saw the \r before, and can ignore the \n now.
                        if (this.lastWasReturn) {
                            this.lastWasReturn = false;
                        } else {
                            this.parts.add(this.fieldValue.toString());
                            this.fieldValue.setLength(0);
                            recordComplete = true;
                            break;
                        }

                    } else if (c == this.fieldSeparator && !quoteOpen) {
                        this.parts.add(this.fieldValue.toString());
                        this.fieldValue.setLength(0);
                        this.lastWasReturn = false;
                        hasFields = true;
                        useNextQuote = false;

                    } else if (c == this.quoteCharacter) {

                        // some kind of escaping to ensure that a quoted part of the text may contain
                        // separators and newlines
                        if (this.fieldValue.length() == 0 && !quoteOpen && !useNextQuote) {
                            quoteOpen = true;
                            useNextQuote = false;
                        } else {

                            // Trace for "a""b": the second quote closes, the third reopens and
                            // appends one quote, and the last closes, giving a"b.
                            quoteOpen = !quoteOpen;

                            if (quoteOpen) {
                                this.fieldValue.append(c);
                            }
                            // After a closing quote this is true, so a quote that follows at once,
                            // even in an empty field, is taken as an escaped quote.
                            useNextQuote = !useNextQuote;
                        }

                        this.lastWasReturn = false;
                        hasFields = true;

                    } else {

                        this.fieldValue.append(c);
                        this.lastWasReturn = false;
                        hasFields = true;
                    }
                }
            }
        }
        // Returns a new array on each call, while the parts list is reused.
        return this.parts.toArray(new String[0]);
    }

    private void updateBuffer() throws IOException {
        this.buflength = this.reader.read(this.buf);
        this.bufpos = 0;
    }

    @Override
    public void close() throws IOException {
        this.reader.close();
    }
}
