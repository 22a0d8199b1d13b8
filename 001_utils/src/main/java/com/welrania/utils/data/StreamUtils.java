/*
 * Writes int and double arrays to a DataOutputStream as big-endian values, optionally preceded by
 * an int length, and reads them back. The one-argument readers expect that length prefix. The
 * readers that take a length pair with writeLength false, where the caller must already know the
 * size.
 */
package com.welrania.utils.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StreamUtils {
    
    private StreamUtils() {
    }

    public static void writeIntArray(DataOutputStream stream, int[] array, boolean writeLength) throws IOException {
        if (writeLength) {
            stream.writeInt(array.length);
        }
        for (int i : array) {
            stream.writeInt(i);
        }
    }

    public static void writeDoubleArray(DataOutputStream stream, double[] array, boolean writeLength) throws IOException {
        if (writeLength) {
            stream.writeInt(array.length);
        }
        for (double i : array) {
            stream.writeDouble(i);
        }
    }

    public static int[] readIntArray(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        return readIntArray(stream, length);
    }

    public static int[] readIntArray(DataInputStream stream, int length) throws IOException {
        // A negative length makes the array creation throw NegativeArraySizeException; a stream
        // that ends early makes readInt throw EOFException.
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = stream.readInt();
        }
        return array;
    }

    public static double[] readDoubleArray(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        return readDoubleArray(stream, length);
    }

    public static double[] readDoubleArray(DataInputStream stream, int length) throws IOException {
        double[] array = new double[length];
        for (int i = 0; i < length; i++) {
            array[i] = stream.readDouble();
        }
        return array;
    }

}
