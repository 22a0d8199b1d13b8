/*
 * Writes each string of a caller-supplied set on its own line, in the set's iteration order,
 * ending every line, the last one included, with the configured separator.
 */
package com.welrania.utils.data;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Set;

/**
 * Writes a set of identifiers to a txt file, one id per line. 
 */
public class IdSetTxtWriter {
    private final Set<String> ids;
    /**
     * Native separator by default; call setNewline before writeFile to change it.
     */
    private String newline = IOUtils.NATIVE_NEWLINE;
    
    public IdSetTxtWriter(Set<String> ids) {
        this.ids = ids;
    }
    
    public void setNewline(String newline) {
        this.newline = newline;
    }
    
    public void writeFile(String filename) throws IOException {
        try (BufferedWriter writer = IOUtils.getBufferedWriter(filename)){
            for (String id : ids) {
                writer.write(id);
                writer.write(newline);
            }
        }
    }
}
