/*
 * Writes and reads a SparseDoubleArray as a big-endian int count followed by that many (int
 * position, double value) pairs. save emits positions in their stored ascending order, so after a
 * round trip load can assign the read arrays directly and binary search still works on them.
 */
package com.welrania.utils.data.arrays;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SparseDoubleArrayIO {

    private SparseDoubleArrayIO() {
    }

    public static void save(DataOutputStream out, SparseDoubleArray array) throws IOException {
        out.writeInt(array.numberOfEntries());

        int[] positions = array.positions;
        double[] values = array.values;
        int n = positions.length;
        for (int i = 0; i < n; i++) {
            out.writeInt(positions[i]);
            out.writeDouble(values[i]);
        }
    }

    public static void load(DataInputStream in, SparseDoubleArray array) throws IOException {
        int size = in.readInt();
        int[] positions = new int[size];
        double[] values = new double[size];

        for (int i = 0; i < size; i++) {
            positions[i] = in.readInt();
            values[i] = in.readDouble();
        }

        // The target's previous contents are replaced entirely, not merged.
        array.positions = positions;
        array.values = values;
    }
}
