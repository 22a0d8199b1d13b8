/*
 * Min-priority queue that keeps values and their double priorities in two parallel 1-based arrays
 * arranged as a binary heap. add places a value at the end and sifts it up, remove moves the last
 * entry to the root and sifts it down, and decreaseKey lowers a stored value's priority in place.
 * The arrays have a fixed length, so at most capacity values fit at once.
 */
package com.welrania.utils.data.graph;

import java.util.Arrays;

public final class BinaryHeap<T> {

    private T[] array;

    private double[] priority;

    protected int size;

    /**
     * Creates a priority queue with the specified initial entity capacity.
     *
     * @param capacity the capacity.
     */
    @SuppressWarnings("unchecked")
    public BinaryHeap(int capacity) {
        // Slot 0 stays unused so children of i are 2i and 2i+1 and the parent is i/2; for example
        // slot 5 has parent 2 and children 10 and 11, hence the extra slot.
        this.array = (T[]) new Object[capacity + 1];
        this.priority = new double[capacity + 1];
        this.size = 0;
    }

    /**
     * Adds a new value.
     *
     * @param value the new value.
     */
    public void add(T value, double priority) {
        size++;
        int index = size;
        array[index] = value;
        this.priority[index] = priority;
        // Adding more than capacity values runs past the fixed arrays and throws
        // ArrayIndexOutOfBoundsException.
        siftUp(size);
    }

    /**
     * Checks if priority queue is empty.
     *
     * @return a boolean value representing if priority queue is empty
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * @return the entity with minimum value.
     */
    public T peek() {
        if (isEmpty()) {
            throw new IllegalStateException();
        } else {
            return array[1];
        }
    }

    /**
     * Removes the entity with minimum value and returns it.
     *
     * @return the entity with minimum value.
     */
    public T remove() {
        T result = peek();
        // Moving the last entry to the root keeps the tree complete; the freed slot is cleared and
        // its priority set to infinity before siftDown restores the order.
        array[1] = array[size];
        array[size] = null;
        priority[1] = priority[size];
        priority[size] = Double.POSITIVE_INFINITY;
        size--;
        siftDown();

        return result;
    }

    public void decreaseKey(T object, double newPriority) {
        int oldIdx = 0;
        // Linear search by reference identity (==), not equals; if a value occurs twice, the last
        // match wins.
        for (int i = 1; i <= this.size; ++i) {
            if (array[i] == object)
                oldIdx = i;
        }
        priority[oldIdx] = newPriority;
        // Only sifts up, so the new priority must not be larger than the old one.
        this.siftUp(oldIdx);
    }

    /**
     * Prints the whole backing array, including the unused slot 0 and the empty tail.
     */
    public String toString() {
        return Arrays.toString(this.array);
    }

    protected void siftDown() {
        int index = 1;

        while (hasLeftChild(index)) {
            int smallerChild = leftIndex(index);

            // Picks the child with the lower priority; when both are equal, the left child is
            // used.
            if (hasRightChild(index)
                    && priority[leftIndex(index)] > priority[rightIndex(index)]) {
                smallerChild = rightIndex(index);
            }

            if (priority[index] > priority[smallerChild]) {
                swap(index, smallerChild);
            } else {
                break;
            }

            index = smallerChild;
        }
    }

    private void siftUp(int startIndex) {
        int index = startIndex;

        // The comparison is strict, so equal priorities stop the climb and an entry never moves
        // above an equal parent.
        while (hasParent(index) && priority[parentIndex(index)] > priority[index]) {
            int parent = parentIndex(index);

            swap(index, parent);

            index = parent;
        }
    }

    final boolean hasParent(int i) {
        return i > 1;
    }

    private int leftIndex(int i) {
        return i * 2;
    }

    private int rightIndex(int i) {
        return i * 2 + 1;
    }

    private boolean hasLeftChild(int i) {
        return leftIndex(i) <= size;
    }

    private boolean hasRightChild(int i) {
        return rightIndex(i) <= size;
    }

    private int parentIndex(int i) {
        return i / 2;
    }

    private void swap(int index1, int index2) {
        T tmp = this.array[index1];

        this.array[index1] = this.array[index2];
        this.array[index2] = tmp;
        double tmpP = priority[index1];
        this.priority[index1] = priority[index2];
        this.priority[index2] = tmpP;
    }
}
