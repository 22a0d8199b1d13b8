package com.welrania.utils.data;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;

/**
 * Assigns a unique index for a given element. The index may be requested using
 * {@link #get(Object)} and the element may be requested using {@link #get(int)}.
 * 
 * @param <T>
 *            The element type.
 */
public class Enumerator<T> {

    private Object2IntMap<T> indices = new Object2IntOpenHashMap<>(16, 0.8f);
    private ArrayList<T> values = new ArrayList<>();

    public Enumerator() {
    }

    /**
     * Gets the index for the given element.
     * 
     * @param element
     *            The element.
     * @return From 0 to the number of elements - 1.
     */
    public int get(T element) {
        // -1 marks an unseen element, since real indices are never negative.
        int index = indices.getOrDefault(element, -1);
        if (index == -1) {
            // New elements take the next index, so indices run from 0 in first-seen order.
            index = indices.size();
            indices.put(element, index);
            values.add(element);
        }
        return index;
    }

    /**
     * Gets the element for the given index.
     * 
     * @param idx
     *            From 0 to the number of elements - 1.
     * @return The element.
     */
    public T get(int idx) {
        // Throws IndexOutOfBoundsException for an index that get(T) has not returned.
        return values.get(idx);
    }
}
