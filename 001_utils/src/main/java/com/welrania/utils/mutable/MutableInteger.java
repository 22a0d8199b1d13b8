/*
 * Holds an int that callers change in place; it starts at zero.
 */
package com.welrania.utils.mutable;

public class MutableInteger {
	public int value = 0;
}
