/*
 * Reads strings written as int indices: 0 means null, an index not yet seen is followed by its
 * modified UTF-8 text, and a known index is resolved from the table built so far.
 */
package com.welrania.utils.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class StringReader {

    private final DataInputStream stream;
    private final Map<Integer, String> strings = new HashMap<>();

    public StringReader(DataInputStream stream) {
        this.stream = stream;
    }

    public String read() throws IOException {
        int index = this.stream.readInt();
        if (index == 0) {
            return null;
        }
        // New indices must arrive in order 1, 2, 3, and so on, because any index above the table
        // size counts as new.
        if (index > strings.size()) {
            String str = this.stream.readUTF();
            strings.put(index, str);
            return str;
        }
        return strings.get(index);
    }

}
