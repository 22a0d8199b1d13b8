/*
 * Finds the least-cost route between two nodes, where link time and cost may depend on the time at
 * which the link is entered. Times are carried forward from startTime along with costs. The
 * per-node arrays and the heap are sized once from the graph and reset on each calcRoute call, so
 * one instance serves repeated calls one after another. The result is an ArrayLinkIterator over
 * link indices ordered from start to end, empty when the end is unreachable or equals the start.
 */
package com.welrania.utils.data.graph;

import java.util.ArrayList;
import java.util.Arrays;

public class Dijkstra {

	private final Graph graph;

	private final LinkTravelTimeCalculator travelTime;

	private final LinkTravelCostCalculator travelCost;

	private final double[] costs;
	
	private final double[] times;
	
	/**
	 * For each reached node, the link it was last reached by; -1 marks the start node and ends the
	 * backward walk.
	 */
	private final int[] comingFromLinkIdx;
	
	private final IndexBinaryHeap nodesToExpand;

	public Dijkstra(Graph graph, LinkTravelTimeCalculator travelTime, LinkTravelCostCalculator travelCost) {
		this.graph = graph;
		this.travelTime = travelTime;
		this.travelCost = travelCost;
		this.costs = new double[this.graph.getNodeCount()];
		this.times = new double[this.graph.getNodeCount()];
		this.comingFromLinkIdx = new int[this.graph.getNodeCount()];
		this.nodesToExpand = new IndexBinaryHeap(this.graph.getNodeCount(), this.graph.getNodeCount());
	}

	public Graph.LinkIterator calcRoute(int startNodeIdx, int endNodeIdx, double startTime) {

		// minimal implementation of the Dijkstra algorithm
		
		this.nodesToExpand.clear();
		// A negative cost marks a node not yet reached in this call, so costs are expected to be
		// non-negative.
		Arrays.fill(this.costs, -1.0);
		this.nodesToExpand.add(startNodeIdx, 0.0);
		this.costs[startNodeIdx] = 0.0;
		this.times[startNodeIdx] = startTime;
		this.comingFromLinkIdx[startNodeIdx] = -1;

		boolean found = false;

		while (!this.nodesToExpand.isEmpty()) {
			int expandingNodeIdx = this.nodesToExpand.remove();

			// Stopping when the end node leaves the heap, not when it is first reached, ensures
			// its cost can no longer drop.
			if (expandingNodeIdx == endNodeIdx) {
				found = true;
				break;
			}

			double currentCost = this.costs[expandingNodeIdx];
			double currentTime = this.times[expandingNodeIdx];

			final Graph.LinkIterator iter = this.graph.getOutLinks(expandingNodeIdx);

			while(iter.next()) {

				int toNodeIdx = iter.getToNode();
				// Travel time and cost use the arrival time at the expanding node, so times
				// propagate along the chosen path.
				double travelTime = this.travelTime.getLinkTravelTime(currentTime, iter.getIndex());
				double travelCost = this.travelCost.getLinkTravelCost(currentTime, iter.getIndex(), travelTime);

				double newCost = currentCost + travelCost;
				
				double currentToCosts = this.costs[toNodeIdx];

				if (currentToCosts < 0) { // mark node as visited
					this.costs[toNodeIdx] = newCost;
					this.times[toNodeIdx] = currentTime + travelTime;
					this.nodesToExpand.add(toNodeIdx, newCost);
					this.comingFromLinkIdx[toNodeIdx] = iter.getIndex();
				} else if (currentToCosts > newCost) {
					this.costs[toNodeIdx] = newCost;
					this.times[toNodeIdx] = currentTime + travelTime;
					this.nodesToExpand.decreaseKey(toNodeIdx, newCost);
					this.comingFromLinkIdx[toNodeIdx] = iter.getIndex();
				}
			}
		}

		ArrayList<Integer> tmpLinks = new ArrayList<>();

		if (found) {
			int linkIdx = this.comingFromLinkIdx[endNodeIdx];
			// Follows predecessor links back from the end node; for a path using links 5 then 9,
			// tmpLinks becomes [9, 5].
			while (linkIdx != -1) {
				tmpLinks.add(linkIdx);
				linkIdx = this.comingFromLinkIdx[this.graph.getLink(linkIdx).getFromNode()];
			}
		}

		int[] links = new int[tmpLinks.size()];
		
		// Fills the array from the back so the [9, 5] example becomes [5, 9], in travel order.
		int idx = links.length - 1;
		for (Integer linkId : tmpLinks) {
			links[idx--] = linkId;
		}

		return new ArrayLinkIterator(this.graph, links);

	}
	
}
