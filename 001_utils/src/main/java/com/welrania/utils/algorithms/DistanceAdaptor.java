/*
 * Adds the distance from a point (x, y) to an element.
 */
package com.welrania.utils.algorithms;

public interface DistanceAdaptor<T> extends LocationAdaptor<T> {

	double getDistance( double x, double y, T t );
	
}
