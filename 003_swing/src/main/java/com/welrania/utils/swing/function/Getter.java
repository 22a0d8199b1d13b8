package com.welrania.utils.swing.function;

/**
 * Gets a value of type R from an argument of type A.
 */
@FunctionalInterface
public interface Getter<R, A> {

	R get(A argument);
}
