package com.welrania.utils.data.graph;

import java.util.Arrays;

/**
 * A binary heap sorting indices of an array. The array is backed by a second array, allowing the values
 * of the array to be changed. As sorting is done only to a second array, the values of the original
 * array are not changed. The elements of the original array can be accessed via the index of the element.
 */
public final class IndexBinaryHeap {

    /**
     * heap holds item indices in slots from 1 upward. location maps each item to its slot, so
     * decreaseKey needs no search.
     */
    private final int[] heap;

    private final int[] location;

    private final double[] priority;

    protected int size;

    public IndexBinaryHeap(int capacity, int maxIndex) {
        this.heap = new int[capacity + 1];
        // Items must lie in 0..maxIndex. Priorities are kept per heap slot, not per item.
        this.location = new int[maxIndex + 1];
        this.priority = new double[capacity + 1];
        this.size = 0;
    }

    public void clear() {
    	// Only size is reset. Stale heap, location and priority entries are overwritten by later
    	// adds.
    	this.size = 0;
    }

    /**
     * Adds a new value. Values can be only reinserted after they have been removed.
     *
     * @param index the new value index.
     */
    public void add(int index, double priority) {
        // An item must not be added again while it is still in the heap, because location can
        // point to only one of its slots.
        size++;
        int heapIndex = size;
        heap[heapIndex] = index;
        this.priority[heapIndex] = priority;
        this.location[index] = heapIndex;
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
    public int peek() {
        if (isEmpty()) {
        	// -1 signals an empty heap instead of an exception, since valid items are never
        	// negative.
        	return -1;
        } else {
            return heap[1];
        }
    }

    /**
     * Removes the entity with minimum value and returns it.
     *
     * @return the entity with minimum value.
     */
    public int remove() {
    	if (isEmpty()) {
    		return -1;
    	}
        int index = heap[1];
        heap[1] = heap[size];
        heap[size] = 0;
        priority[1] = priority[size];
        // The moved last item's location is updated before sifting. When size was 1, this rewrites
        // the removed item's own entry.
        this.location[this.heap[1]] = 1;
        size--;
        siftDown();
        return index;
    }

    /**
     * The item must currently be in the heap, and newPriority must not exceed its priority,
     * because only a sift-up is done.
     */
    public void decreaseKey(int index, double newPriority) {
        int oldIdx = this.location[index];
        priority[oldIdx] = newPriority;
        this.siftUp(oldIdx);
    }

    public String toString() {
        return Arrays.toString(this.heap);
    }

    private void siftDown() {
        int index = 1;

        while (hasLeftChild(index)) {
            int smallerChild = leftIndex(index);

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

        while (hasParent(index) && priority[parentIndex(index)] > priority[index]) {
            int parent = parentIndex(index);

            swap(index, parent);

            index = parent;
        }
    }

    private boolean hasParent(int i) {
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
        int tmp = this.heap[index1];

        this.heap[index1] = this.heap[index2];
        this.heap[index2] = tmp;
        double tmpP = priority[index1];
        this.priority[index1] = priority[index2];
        this.priority[index2] = tmpP;

        // Keeps location in step with every move, so decreaseKey stays correct.
        this.location[this.heap[index1]] = index1;
        this.location[this.heap[index2]] = index2;
    }
}
