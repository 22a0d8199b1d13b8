/*
 * Adds each line of a text file, without its line terminator, to a set supplied by the caller, so
 * duplicates and earlier contents follow that set's rules.
 */
package com.welrania.utils.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads a set of ids (as strings) from txt file, one id per line
 */
public class IdSetTxtReader {
    @SuppressWarnings("unused")
    private static final Logger log = LogManager.getLogger(IdSetTxtReader.class);
    private final Set<String> ids;
    
    public IdSetTxtReader(Set<String> ids) {
        this.ids = ids;
    }

    public void readFile(String filename) throws IOException {
        try (BufferedReader reader = IOUtils.getBufferedReader(filename)) {
            String line = null;
            // Empty lines are added as empty strings.
            while ((line = reader.readLine()) != null){
                ids.add(line);
            }
        }
    }
    
}
