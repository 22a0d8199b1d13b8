/*
 * Supplies the x and y coordinates that the clustering classes read from each element.
 */
package com.welrania.utils.algorithms;

public interface LocationAdaptor<T> {
	
	double getX( T t );
	double getY( T t );

}
