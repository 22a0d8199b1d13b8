/*
 * Adds a weight for each element to the coordinates of LocationAdaptor.
 */
package com.welrania.utils.algorithms;

public interface WeightedLocationAdaptor<T> extends LocationAdaptor<T> {
	
	double getWeight( T t );
}
