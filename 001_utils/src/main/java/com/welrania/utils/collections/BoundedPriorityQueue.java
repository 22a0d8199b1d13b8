package com.welrania.utils.collections;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Keeps at most maxSize of the smallest elements by the comparator. Elements that compare equal
 * count as duplicates.
 */
public class BoundedPriorityQueue<E> implements Iterable<E>{
	private final TreeSet<E> set;
	private int elementsLeft;

	public BoundedPriorityQueue(int maxSize) {
		// Without a comparator, elements must be Comparable, or the first add throws
		// ClassCastException.
		this.set = new TreeSet<>(new NaturalComparator());
		this.elementsLeft = maxSize;
	}

	public BoundedPriorityQueue(int maxSize, Comparator<E> comparator) {
		this.set = new TreeSet<>(comparator);
		this.elementsLeft = maxSize;
	}

	public E getLast() {
		return set.last();
	}

	public boolean isFull() {
		return elementsLeft == 0;
	}

	public E getFirst() {
		return set.first();
	}

	@Override
	public Iterator<E> iterator() {
		return set.iterator();
	}

	public boolean add(E e) {
		// A queue built with maxSize 0 accepts nothing.
		if(elementsLeft == 0 && set.size() == 0)
			return false;
		if (elementsLeft > 0) {
			boolean added = set.add(e);
			if(added)
				elementsLeft--;
			return added;
		} else {
			//if new element is smaller than the greatest element in the set, add this element and remove previous greatest element
			int compared = set.comparator().compare(e, set.last());
			// When full, a new element replaces the greatest only if strictly smaller and not a
			// duplicate of a kept element. A tie with the greatest is rejected.
			if(compared < 0 && set.add(e)) {
				set.pollLast();
				return true;
			} else {
				return false;
			}
		}
	}

	private static class NaturalComparator<T extends Comparable<? super T>> implements Comparator<T> {
		@Override
		public int compare(T o1, T o2) {
			return o1.compareTo(o2);
		}
	}

}
