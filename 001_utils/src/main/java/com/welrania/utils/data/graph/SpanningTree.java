/*
 * Runs a Dijkstra-style search from one start node over a Graph, where each link's travel time and
 * cost are computed at the moment the link is entered. The four calc methods share the same loop
 * and differ only in what they record for each expanded node: the node set, node to arrival time,
 * the set of incoming links, or node to incoming link. Each call resets the cost array and the
 * heap, seeds the start node, then repeatedly takes the cheapest node from the heap, asks the
 * StopCriterion whether to stop, records the node and relaxes its out-links. The cost, time and
 * link arrays and the heap belong to the instance and are reused by every call.
 */
package com.welrania.utils.data.graph;

import com.welrania.utils.collections.IntSet;

import it.unimi.dsi.fastutil.ints.Int2DoubleMap;
import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.Arrays;

/**
 * Expands the graph from a start node in order of increasing cost until the
 * {@link StopCriterion} requests to stop. Link travel times and costs may
 * depend on the time at which the link is entered.
 */
public class SpanningTree {

    private final Graph graph;

    /**
     * Gives a link's travel time for the time the link is entered; adding it to that entry time
     * gives the arrival time at the link's end node.
     */
    private final LinkTravelTimeCalculator travelTime;
    /**
     * Gives a link's cost from the entry time, the link index and the travel time just computed,
     * so the cost may depend on all three.
     */
    private final LinkTravelCostCalculator travelCost;

    /**
     * Best cost found so far for each node index; -1 marks a node not yet reached in the current
     * call, and every calc method refills the array with -1 before it starts.
     */
    private final double[] costs;
    /**
     * Arrival time for each node's current best cost; it is only read for nodes whose cost is not
     * negative, so it needs no reset between calls.
     */
    private final double[] times;
    /**
     * Link through which each reached node got its current best cost, -1 for the start node; like
     * times, it is only read for reached nodes.
     */
    private final int[] comingFromLinkIdx;

    /**
     * Node indices keyed by cost; remove() yields the node with the lowest key, so nodes are
     * expanded in non-decreasing cost order.
     */
    private final IndexBinaryHeap nodesToExpand;

    public SpanningTree(Graph graph, LinkTravelTimeCalculator travelTime, LinkTravelCostCalculator travelCost) {
        this.graph = graph;
        this.travelTime = travelTime;
        this.travelCost = travelCost;

        // Every array is sized by the node count, so node indices must lie in 0..nodeCount-1; each
        // call on this instance overwrites these arrays and the heap.
        this.costs = new double[this.graph.getNodeCount()];
        this.times = new double[this.graph.getNodeCount()];
        this.comingFromLinkIdx = new int[this.graph.getNodeCount()];

        this.nodesToExpand = new IndexBinaryHeap(this.graph.getNodeCount(), this.graph.getNodeCount());
    }

    /**
     * Returns the nodes expanded before the criterion stopped the search; a node is added only
     * after the criterion has seen it and let the search continue.
     */
    public IntSet calcSpanningTree(int startNodeIdx, double startTime, StopCriterion criterion) {
        // Clearing the heap drops nodes left over when an earlier call stopped early.
        this.nodesToExpand.clear();
        IntSet resultSet = new IntSet();

        Arrays.fill(this.costs, -1.0);
        // The start node is seeded with cost 0 at startTime and has no incoming link.
        this.nodesToExpand.add(startNodeIdx, 0.0);
        this.costs[startNodeIdx] = 0.0;
        this.times[startNodeIdx] = startTime;
        this.comingFromLinkIdx[startNodeIdx] = -1;

        while (!this.nodesToExpand.isEmpty()) {
            int expandingNodeIdx = this.nodesToExpand.remove();
            int comingFromLinkIdx = this.comingFromLinkIdx[expandingNodeIdx];

            double currentCost = this.costs[expandingNodeIdx];
            double currentTime = this.times[expandingNodeIdx];

            // The criterion is asked when a node leaves the heap, so it sees that node's final
            // cost and arrival time; on true the node is left out and no later node is visited. If
            // it never returns true, the loop ends once every reachable node has been expanded.
            if (criterion.stopExpansion(expandingNodeIdx, comingFromLinkIdx, currentCost, currentTime)) {
                break;
            }
            resultSet.add(expandingNodeIdx);

            Graph.LinkIterator iter = this.graph.getOutLinks(expandingNodeIdx);
            while (iter.next()) {
                int toNodeIdx = iter.getToNode();
                // Time and cost are both evaluated at the expanding node's arrival time, which is
                // when this link is entered.
                double travelTime = this.travelTime.getLinkTravelTime(currentTime, iter.getIndex());
                double travelCost = this.travelCost.getLinkTravelCost(currentTime, iter.getIndex(), travelTime);
                double newCost = currentCost + travelCost;
                double currentToCosts = this.costs[toNodeIdx];

                // a negative cost marks a node that has not been reached yet
                if (currentToCosts < 0.0) {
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

        return resultSet;
    }

    /**
     * Runs the same expansion but maps each expanded node to its arrival time; nodes that were not
     * expanded read as NaN through the default return value.
     */
    public Int2DoubleMap calcSpanningTreeWithTimes(int startNodeIdx, double startTime, StopCriterion criterion) {
        this.nodesToExpand.clear();
        Int2DoubleMap resultMap = new Int2DoubleOpenHashMap();
        resultMap.defaultReturnValue(Double.NaN);

        Arrays.fill(this.costs, -1.0);
        this.nodesToExpand.add(startNodeIdx, 0.0);
        this.costs[startNodeIdx] = 0.0;
        this.times[startNodeIdx] = startTime;
        this.comingFromLinkIdx[startNodeIdx] = -1;

        while (!this.nodesToExpand.isEmpty()) {
            int expandingNodeIdx = this.nodesToExpand.remove();
            int comingFromLinkIdx = this.comingFromLinkIdx[expandingNodeIdx];

            double currentCost = this.costs[expandingNodeIdx];
            double currentTime = this.times[expandingNodeIdx];

            if (criterion.stopExpansion(expandingNodeIdx, comingFromLinkIdx, currentCost, currentTime)) {
                break;
            }
            // The start node is stored with startTime, the others with the time of their cheapest
            // path.
            resultMap.put(expandingNodeIdx, currentTime);

            Graph.LinkIterator iter = this.graph.getOutLinks(expandingNodeIdx);
            while (iter.next()) {
                int toNodeIdx = iter.getToNode();
                double travelTime = this.travelTime.getLinkTravelTime(currentTime, iter.getIndex());
                double travelCost = this.travelCost.getLinkTravelCost(currentTime, iter.getIndex(), travelTime);
                double newCost = currentCost + travelCost;
                double currentToCosts = this.costs[toNodeIdx];

                if (currentToCosts < 0.0) {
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

        return resultMap;
    }

    /**
     * Collects, for each expanded node, the link by which it was reached, which gives the links of
     * the tree.
     */
    public IntSet calcSpanningTree_Links(int startNodeIdx, double startTime, StopCriterion criterion) {
        this.nodesToExpand.clear();
        IntSet resultSet = new IntSet();

        Arrays.fill(this.costs, -1.0);
        this.nodesToExpand.add(startNodeIdx, 0.0);
        this.costs[startNodeIdx] = 0.0;
        this.times[startNodeIdx] = startTime;
        this.comingFromLinkIdx[startNodeIdx] = -1;

        while (!this.nodesToExpand.isEmpty()) {
            int expandingNodeIdx = this.nodesToExpand.remove();
            int comingFromLinkIdx = this.comingFromLinkIdx[expandingNodeIdx];

            double currentCost = this.costs[expandingNodeIdx];
            double currentTime = this.times[expandingNodeIdx];

            if (criterion.stopExpansion(expandingNodeIdx, comingFromLinkIdx, currentCost, currentTime)) {
                break;
            }
            // The start node adds -1 here, which is removed after the loop.
            resultSet.add(comingFromLinkIdx);

            Graph.LinkIterator iter = this.graph.getOutLinks(expandingNodeIdx);
            while (iter.next()) {
                int toNodeIdx = iter.getToNode();
                double travelTime = this.travelTime.getLinkTravelTime(currentTime, iter.getIndex());
                double travelCost = this.travelCost.getLinkTravelCost(currentTime, iter.getIndex(), travelTime);
                double newCost = currentCost + travelCost;
                double currentToCosts = this.costs[toNodeIdx];

                if (currentToCosts < 0.0) {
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

        // the start node has no incoming link
        resultSet.remove(-1);
        return resultSet;
    }

    /**
     * Maps each expanded node to the link it was reached by; the start node maps to -1, which is
     * also the default for nodes not expanded, so containsKey is needed to tell the two apart.
     */
    public Int2IntMap calcSpanningTree_NodeFromLinks(int startNodeIdx, double startTime, StopCriterion criterion) {
        this.nodesToExpand.clear();
        Int2IntMap resultMap = new Int2IntOpenHashMap();
        resultMap.defaultReturnValue(-1);

        Arrays.fill(this.costs, -1.0);
        this.nodesToExpand.add(startNodeIdx, 0.0);
        this.costs[startNodeIdx] = 0.0;
        this.times[startNodeIdx] = startTime;
        this.comingFromLinkIdx[startNodeIdx] = -1;

        while (!this.nodesToExpand.isEmpty()) {
            int expandingNodeIdx = this.nodesToExpand.remove();
            int comingFromLinkIdx = this.comingFromLinkIdx[expandingNodeIdx];

            double currentCost = this.costs[expandingNodeIdx];
            double currentTime = this.times[expandingNodeIdx];

            if (criterion.stopExpansion(expandingNodeIdx, comingFromLinkIdx, currentCost, currentTime)) {
                break;
            }
            resultMap.put(expandingNodeIdx, comingFromLinkIdx);

            Graph.LinkIterator iter = this.graph.getOutLinks(expandingNodeIdx);
            while (iter.next()) {
                int toNodeIdx = iter.getToNode();
                double travelTime = this.travelTime.getLinkTravelTime(currentTime, iter.getIndex());
                double travelCost = this.travelCost.getLinkTravelCost(currentTime, iter.getIndex(), travelTime);
                double newCost = currentCost + travelCost;
                double currentToCosts = this.costs[toNodeIdx];

                if (currentToCosts < 0.0) {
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

        return resultMap;
    }

    /**
     * Called once for each node taken from the heap, with its index, its incoming link (-1 for the
     * start node), its cost and its arrival time; returning true ends the expansion before that
     * node is recorded.
     */
    public interface StopCriterion {
        boolean stopExpansion(int nodeIdx, int comingFromLinkIdx, double cost, double time);
    }
}
