/*
 * Stores a mapping from int positions to double values as two parallel arrays, with positions kept
 * sorted ascending and unique so that every lookup and update can use binary search. The three
 * setters share one pattern. They search first, then either overwrite or merge in place when the
 * position exists, or grow both arrays by one through insert when it does not. get returns 0.0 for
 * absent positions, and entries walks the arrays in position order.
 */
package com.welrania.utils.data.arrays;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A sparse array of double values, kept sorted by position.
 */
public class SparseDoubleArray {

    /**
     * Immutable snapshot of one position and its value, created fresh by the iterator on each next
     * call.
     */
    public static class Entry {
        private final int position;
        private final double value;

        Entry(int position, double value) {
            this.position = position;
            this.value = value;
        }

        public int getPosition() {
            return this.position;
        }

        public double getValue() {
            return this.value;
        }
    }

    public interface BiDoubleFunction {
        /**
         * Performs this operation on the given arguments.
         *
         * @param u the first input argument
         * @param v the second input argument
         * @return the result of the operation
         */
        double apply(double u, double v);
    }

    /**
     * Package-private so SparseDoubleArrayIO can read and replace them; values[i] always belongs
     * to positions[i].
     */
    int[] positions = new int[0];
    double[] values = new double[0];

    public void set(int position, double value) {
        int idx = Arrays.binarySearch(this.positions, position);
        if (idx < 0) {
            // binarySearch returns -(insertion point) - 1 when the key is absent, so this recovers
            // the slot; e.g. positions [2, 5] and position 4 give -2, hence slot 1 and the result
            // [2, 4, 5].
            int insertPos = (-(idx + 1));
            insert(insertPos, position, value);
        } else {
            this.values[idx] = value;
        }
    }

    public void setOrIncrement(int position, double setValue, double incValue) {
        int idx = Arrays.binarySearch(this.positions, position);
        if (idx < 0) {
            int insertPos = (-(idx + 1));
            insert(insertPos, position, setValue);
        } else {
            // The existing value grows by incValue; setValue is used only when the position is
            // new.
            this.values[idx] += incValue;
        }
    }

    public void setOrCompute(int position, double value, BiDoubleFunction mergeFunction) {
        int idx = Arrays.binarySearch(this.positions, position);
        if (idx < 0) {
            int insertPos = (-(idx + 1));
            insert(insertPos, position, value);
        } else {
            // The stored value is passed first and the new value second.
            this.values[idx] = mergeFunction.apply(this.values[idx], value);
        }
    }

    /**
     * Allocates both arrays one element longer on each call, so every insertion costs time linear
     * in the number of entries.
     */
    private void insert(int arrayInsertPosition, int position, double value) {
        int[] tmpPos = new int[this.positions.length + 1];
        double[] tmpValues = new double[this.positions.length + 1];

        if (arrayInsertPosition > 0) {
            System.arraycopy(this.positions, 0, tmpPos, 0, arrayInsertPosition);
            System.arraycopy(this.values, 0, tmpValues, 0, arrayInsertPosition);
        }
        // Shifts the tail from the slot onward one place right, leaving the slot free for the new
        // pair.
        System.arraycopy(this.positions, arrayInsertPosition, tmpPos, arrayInsertPosition + 1, this.positions.length - arrayInsertPosition);
        System.arraycopy(this.values, arrayInsertPosition, tmpValues, arrayInsertPosition + 1, this.positions.length - arrayInsertPosition);

        this.positions = tmpPos;
        this.values = tmpValues;
        this.positions[arrayInsertPosition] = position;
        this.values[arrayInsertPosition] = value;
    }

    public double get(int position) {
        // uses a Binary Search to get the data from the arrays
        int idx = Arrays.binarySearch(this.positions, position);
        if (idx < 0) {
            // An absent position reads as 0.0, the same as a stored zero.
            return 0.0;
        } else {
            return this.values[idx];
        }
    }

    public int numberOfEntries() {
        return this.positions.length;
    }

    public Iterable<Entry> entries() {
        return new Iterable<Entry>() {
            @Override
            public Iterator<Entry> iterator() {
                return new Iterator<Entry>() {
                    private int iterPos = 0;

                    @Override
                    public boolean hasNext() {
                        // Reads the outer field on each call, so entries inserted during iteration
                        // change what later calls see.
                        return SparseDoubleArray.this.positions.length > this.iterPos;
                    }

                    @Override
                    public Entry next() {
                        // Past the end this returns null.
                        if (this.iterPos >= SparseDoubleArray.this.positions.length) {
                            return null;
                        } else {
                            Entry e = new Entry(SparseDoubleArray.this.positions[this.iterPos], SparseDoubleArray.this.values[this.iterPos]);
                            this.iterPos++;
                            return e;
                        }
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

}
