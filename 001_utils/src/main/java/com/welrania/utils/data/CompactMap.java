/*
 * Maps float keys to values in two parallel arrays sorted by key, so every lookup is a binary
 * search. Inserting a new key regrows both arrays by one slot and copies them.
 */
package com.welrania.utils.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class CompactMap<V> {

    private float[] keys = new float[0];
    private Object[] values = new Object[0];

    @SuppressWarnings("unchecked")
    public V put(float key, V value) {
        int idx = Arrays.binarySearch(keys, key);
        if (idx < 0) {
            // binarySearch returns -(insertion point) - 1 when the key is absent: keys [1.0, 3.0]
            // and key 2.0 give -2, so insertIdx is 1.
            int insertIdx = -(idx + 1);
            increase(insertIdx);
            keys[insertIdx] = key;
            values[insertIdx] = value;
            return null;
        }
        else {
            Object old = values[idx];
            values[idx] = value;
            return (V) old;
        }
    }

    @SuppressWarnings("unchecked")
    public V get(float key) {
        int idx = Arrays.binarySearch(keys, key);
        if (idx >= 0) {
            return (V) values[idx];
        }
        else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public V ceil(float key) {
        int idx = Arrays.binarySearch(keys, key);
        if (idx >= 0) {
            return (V) values[idx];
        }
        else {
            // This finds the next larger key: ceil(2.0) over [1.0, 3.0] returns the value at 3.0,
            // while ceil(4.0) runs past the end and yields null.
            int insertIdx = -(idx + 1);
            if (insertIdx < values.length) {
                return (V) values[insertIdx];
            }
            else {
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public V floor(float key) {
        int idx = Arrays.binarySearch(keys, key);
        if (idx >= 0) {
            return (V) values[idx];
        }
        else {
            // This finds the next smaller key: floor(2.0) over [1.0, 3.0] reads index 0, while
            // floor(0.5) gives -1 and null.
            int insertIdx = -(idx + 1) - 1;
            if (insertIdx >= 0) {
                return (V) values[insertIdx];
            }
            else {
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<V> values() {
        // Wraps the current array, so overwriting a key shows through the view, but a later insert
        // replaces the array and goes unseen.
        return Collections.unmodifiableCollection(Arrays.asList((V[]) values));
    }

    public void clear() {
        this.keys = new float[0];
        this.values = new Object[0];
    }

    private void increase(int emptyIdx) {
        float[] newKeys = new float[keys.length + 1];
        Object[] newValues = new Object[values.length + 1];
        if (emptyIdx > 0) {
            System.arraycopy(keys, 0, newKeys, 0, emptyIdx);
            System.arraycopy(values, 0, newValues, 0, emptyIdx);
        }
        // Shifts entries from emptyIdx upward by one, leaving that slot for put to fill.
        if (emptyIdx < keys.length) {
            System.arraycopy(keys, emptyIdx, newKeys, emptyIdx + 1, keys.length - emptyIdx);
            System.arraycopy(values, emptyIdx, newValues, emptyIdx + 1, values.length - emptyIdx);
        }
        keys = newKeys;
        values = newValues;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    float[] getKeys() {
        return keys;
    }

    Object[] getValues() {
        return values;
    }
}
