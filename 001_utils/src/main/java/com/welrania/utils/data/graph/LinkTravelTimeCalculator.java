/*
 * Gives how long a link takes when entered at a given time.
 */
package com.welrania.utils.data.graph;

public interface LinkTravelTimeCalculator {

	public double getLinkTravelTime(double time, int linkIdx);

}
