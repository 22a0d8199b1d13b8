/*
 * Compares floats like ==, except that NaN equals NaN, which == never reports.
 */
package com.welrania.utils.data;

public final class FloatUtils {

    private FloatUtils() {
    }

    public static boolean equal(float f1, float f2) {
        if (Float.isNaN(f1)) {
            return Float.isNaN(f2);
        }
        else {
            return f1 == f2;
        }
    }
}
