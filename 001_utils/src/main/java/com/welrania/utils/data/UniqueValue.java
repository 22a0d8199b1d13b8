/*
 * Pairs a comparable key with display text, ordering by the key and printing the text.
 */
package com.welrania.utils.data;

public class UniqueValue<T extends Comparable<T>> implements Comparable<UniqueValue<T>> {

    private final T key;
    private final String string;

    public UniqueValue(T key, String string) {
        this.key = key;
        this.string = string;
    }

    @Override
    public int compareTo(UniqueValue<T> o) {
        // Equal keys give 0 even when their strings differ.
        return this.key.compareTo(o.key);
    }

    @Override
    public String toString() {
        return string;
    }
}
