package com.welrania.utils.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class StringWriter {
    
    private final DataOutputStream stream;
    private final Map<String, Integer> indices = new HashMap<>();
    
    public StringWriter(DataOutputStream stream) {
        this.stream = stream;
    }
    
    /**
     * The first occurrence writes a new index, starting at 1, followed by the text. Later
     * occurrences write only the index. Null is written as index 0, as StringReader reads it.
     */
    public void write(String str) throws IOException {
        if (str == null) {
            this.stream.writeInt(0);
            return;
        }
        Integer index = this.indices.get(str);
        if (index == null) {
            index = this.indices.size() + 1;
            this.indices.put(str, index);
            this.stream.writeInt(index);
            this.stream.writeUTF(str);
        } else {
            this.stream.writeInt(index);
        }
    }

}
