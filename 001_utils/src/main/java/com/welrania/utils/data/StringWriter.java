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
     * occurrences write only the index.
     */
    public void write(String str) throws IOException {
        Integer index = this.indices.get(str);
        if (index == null) {
            index = this.indices.size() + 1;
            this.indices.put(str, index);
            this.stream.writeInt(index);
            this.stream.writeUTF(str == null ? "null" : str);
        } else {
            this.stream.writeInt(index);
        }
    }

}
