/*
 * Gives a link's cost when it is entered at a given time, given its travel time.
 */
package com.welrania.utils.data.graph;

public interface LinkTravelCostCalculator {
	public double getLinkTravelCost(double time, int linkIdx, double travelTime);
}
