/*
 * Static helpers for CSV input. Two of them guess the separator by checking only the first line
 * for a comma or a semicolon, and findFieldIndices maps wanted column names to their header
 * positions.
 */
package com.welrania.utils.data.csv;

import java.util.Arrays;

/**
 * A collection of utility methods useful when dealing with CSV, I/O of CSV files, etc.
 *
 */
public final class CsvUtils {

    private CsvUtils() {
    }

    public static boolean isLikelyCommaSeparated(String[] lines) {
        // lines needs at least one element, or the indexing throws.
        return lines[0].contains(",");
    }

    public static boolean isLikelySemicolonSeparated(String[] lines) {
        return lines[0].contains(";");
    }

    public static int[] findFieldIndices(String[] header, String[] fieldNames) {
        int n = fieldNames.length;
        int[] indices = new int[n];
        Arrays.fill(indices, -1);

        for (int hIdx = 0; hIdx < header.length; hIdx++) {
            final String headerField = header[hIdx];
            for (int idx = 0; idx < n; idx++) {
                final String fieldName = fieldNames[idx];

                // Each header column fills the first still-unset matching name, so repeated names
                // get successive matching columns; names not found stay -1.
                if (headerField.equals(fieldName) && indices[idx] < 0) {
                    indices[idx] = hIdx;
                    break;
                }
            }
        }

        return indices;
    }
}
