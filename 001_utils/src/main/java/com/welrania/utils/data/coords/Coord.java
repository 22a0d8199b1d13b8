package com.welrania.utils.data.coords;

/**
 * A generic coordinate interface that needs to be implemented for different purposes.
 */
public interface Coord {
	
	/**
	 * CoordUtils reads only X and Y; Z plays no part there.
	 */
	double getX();
	
	double getY();
	
	double getZ();

	boolean hasZ();
	
}
