/*
 * Maps double keys to double values in two parallel arrays sorted by key, and every lookup uses
 * Arrays.binarySearch. Each new key makes increase reallocate both arrays one slot longer, so size
 * equals the array length. Missing results come back as Double.NaN.
 */
package com.welrania.utils.collections;

import java.util.Arrays;

public class DoubleDoubleArrayMap
{
	private double[] keys = new double[0];
	private double[] values = new double[0];

	public int size() {
		return keys.length;
	}

	/**
	 * Returns the replaced value, or NaN when the key was new.
	 */
	public double put(final double key, final double value) {
		double r = Double.NaN;
		final int idx = Arrays.binarySearch(keys, key);
		if (idx < 0) {
			increase(-(idx+1));
			keys[-(idx+1)] = key;
			values[-(idx+1)] = value;
		} else {
			r = values[idx];
			values[idx] = value;
		}
		return r;
	}

	public void putOrIncrement(final double key, final double putValue, final double incValue) {
		final int idx = Arrays.binarySearch(keys, key);
		if (idx < 0) {
			increase(-(idx+1));
			keys[-(idx+1)] = key;
			values[-(idx+1)] = putValue;
		} else {
			values[idx] += incValue;
		}
	}

	public double get(final double key) {
		final int idx = Arrays.binarySearch(keys, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Value of the smallest key not below key: with keys {1, 3}, ceil(2) gets insertion point 1
	 * and returns the value at 3; past the last key it is NaN.
	 */
	public double ceil(final double key) {
		final int idx = Arrays.binarySearch(keys, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			final int insertIdx = -(idx+1);
			if (insertIdx < values.length) {
				return values[insertIdx];
			} else {
				return Double.NaN;
			}
		}
	}

	public double floor(final double key) {
		final int idx = Arrays.binarySearch(keys, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			// One slot before the insertion point is the largest smaller key; with keys {1, 3},
			// floor(0) gives -1 and returns NaN.
			final int insertIdx = -(idx+1) -1;
			if (insertIdx >= 0) {
				return values[insertIdx];
			} else {
				return Double.NaN;
			}
		}
	}

	public void clear() {
		this.keys = new double[0];
		this.values = new double[0];
	}

	/**
	 * Copies entries before emptyIdx unchanged and shifts the rest up one slot, leaving emptyIdx
	 * for the caller to fill.
	 */
	private void increase(final int emptyIdx) {
		final double[] k = new double[keys.length + 1];
		final double[] v = new double[values.length + 1];
		if (emptyIdx > 0) {
			System.arraycopy(keys, 0, k, 0, emptyIdx);
			System.arraycopy(values, 0, v, 0, emptyIdx);
		}
		if (emptyIdx < keys.length) {
			System.arraycopy(keys, emptyIdx, k, emptyIdx + 1, keys.length - emptyIdx);
			System.arraycopy(values, emptyIdx, v, emptyIdx + 1, values.length - emptyIdx);
		}
		this.keys = k;
		this.values = v;
	}

	double[] getKeys() {
		return this.keys;
	}

	double[] getValues() {
		return this.values;
	}

	public DoubleDoubleIterator iterator() {
		return new DoubleDoubleIterator(this);
	}

	public static class DoubleDoubleIterator {
		private final DoubleDoubleArrayMap map;
		private int nextPos = 0;

		public DoubleDoubleIterator(final DoubleDoubleArrayMap map) {
			this.map = map;
		}

		public boolean hasNext() {
			return nextPos < map.keys.length;
		}

		/**
		 * Advances first; key() and value() read the entry just stepped over, so next() must
		 * precede them.
		 */
		public void next() {
			nextPos++;
		}

		public double key() {
			return map.keys[nextPos - 1];
		}

		public double value() {
			return map.values[nextPos - 1];
		}
	}
}
