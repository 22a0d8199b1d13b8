/*
 * Builds a five-node graph with fixed link travel times and checks shortest routes, spanning trees
 * and the two heaps. Cost equals travel time and neither depends on the departure time, so every
 * expected figure is a plain sum of TIMES entries. Routes and link lists are read through a
 * LinkIterator, which next advances before each read and which ends when next returns false.
 */
package com.welrania.utils.data.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.welrania.utils.collections.IntSet;

import it.unimi.dsi.fastutil.ints.Int2DoubleMap;

import org.junit.jupiter.api.Test;

class GraphTest {

	/** Links 0:0->1 (10), 1:1->3 (10), 2:0->2 (5), 3:2->3 (30), 4:2->1 (2); node 4 has no links. */
	private static final int[][] LINKS = { { 0, 1 }, { 1, 3 }, { 0, 2 }, { 2, 3 }, { 2, 1 } };
	private static final double[] TIMES = { 10, 10, 5, 30, 2 };

	private static Graph graph() {
		// Sizes the graph for 5 nodes and 5 links, then fills each slot by index.
		InMemoryGraph graph = new InMemoryGraph(5, LINKS.length);
		for (int i = 0; i < 5; i++) {
			graph.setNode(i, i, 0);
		}
		for (int i = 0; i < LINKS.length; i++) {
			graph.setLink(i, LINKS[i][0], LINKS[i][1]);
		}
		return graph;
	}

	/**
	 * Ignores the time argument, so each link's travel time is its fixed entry in TIMES.
	 */
	private static final LinkTravelTimeCalculator TIME = (time, link) -> TIMES[link];
	private static final LinkTravelCostCalculator COST = (time, link, travelTime) -> travelTime;

	private static List<Integer> links(Graph.LinkIterator iter) {
		List<Integer> links = new ArrayList<>();
		while (iter.next()) {
			links.add(iter.getIndex());
		}
		return links;
	}

	@Test
	void dijkstraFindsCheapestRouteAndNoneToUnreachable() {
		Graph graph = graph();
		Dijkstra dijkstra = new Dijkstra(graph, TIME, COST);
		// From 0 to 3, the path 0-1-3 costs 20, the path 0-2-3 costs 35, and the path 0-2-1-3
		// costs 5+2+10 = 17, the cheapest.
		Graph.LinkIterator route = dijkstra.calcRoute(0, 3, 0);
		List<Integer> nodes = new ArrayList<>(List.of(0));
		List<Integer> links = new ArrayList<>();
		while (route.next()) {
			// Each link must start where the previous one ended, so the route runs unbroken from
			// the origin.
			assertEquals(nodes.get(nodes.size() - 1), route.getFromNode());
			nodes.add(route.getToNode());
			links.add(route.getIndex());
		}
		assertEquals(List.of(2, 4, 1), links);
		assertEquals(List.of(0, 2, 1, 3), nodes);
		// Node 4 has no links and node 3 has no out-links, so both routes come back empty.
		assertEquals(List.of(), links(dijkstra.calcRoute(0, 4, 0)));
		assertEquals(List.of(), links(dijkstra.calcRoute(3, 0, 0)));
		// Links into node 1 are 0 (from 0) and 4 (from 2), and links out of node 0 are 0 and 2;
		// the sets ignore order.
		assertEquals(Set.of(0, 4), Set.copyOf(links(graph.getInLinks(1))));
		assertEquals(Set.of(0, 2), Set.copyOf(links(graph.getOutLinks(0))));
	}

	@Test
	void spanningTreeWithinCostAndArrivalTimes() {
		SpanningTree tree = new SpanningTree(graph(), TIME, COST);
		// Costs from node 0 are 5 for node 2, 7 for node 1 and 17 for node 3; the stop test fires
		// only above 7, so node 1 at exactly 7 stays in and node 3 drops out.
		IntSet within = tree.calcSpanningTree(0, 0, (node, link, cost, time) -> cost > 7);
		assertTrue(within.contains(0) && within.contains(1) && within.contains(2));
		assertFalse(within.contains(3));
		assertEquals(3, within.size());

		// Start time 100 plus cost puts node 1 at 107 and node 3 at 117; unreached node 4 reads
		// NaN.
		Int2DoubleMap times = tree.calcSpanningTreeWithTimes(0, 100, (node, link, cost, time) -> false);
		assertEquals(100, times.get(0));
		assertEquals(107, times.get(1));
		assertEquals(117, times.get(3));
		assertTrue(Double.isNaN(times.get(4)));

		// The tree links are 2, 4 and 1, one for each reached node other than the origin.
		IntSet treeLinks = tree.calcSpanningTree_Links(0, 0, (node, link, cost, time) -> false);
		assertEquals(3, treeLinks.size());
		assertTrue(treeLinks.contains(2) && treeLinks.contains(4) && treeLinks.contains(1));
		// Node 1 is reached by link 4 from node 2, not by the direct link 0, because 7 is cheaper
		// than 10.
		assertEquals(4, tree.calcSpanningTree_NodeFromLinks(0, 0, (node, link, cost, time) -> false).get(1));
	}

	@Test
	void heapsGiveElementsInOrder() {
		BinaryHeap<String> heap = new BinaryHeap<>(10);
		IndexBinaryHeap indexHeap = new IndexBinaryHeap(10, 10);
		double[] priorities = { 5, 1, 9, 3, 7 };
		String[] values = { "e0", "e1", "e2", "e3", "e4" };
		for (int i = 0; i < priorities.length; i++) {
			heap.add(values[i], priorities[i]);
			indexHeap.add(i, priorities[i]);
		}
		// Lowering e2 from 9 to 0 moves it to the front, giving e2(0), e1(1), e3(3), e0(5), e4(7).
		heap.decreaseKey(values[2], 0);
		indexHeap.decreaseKey(2, 0);
		List<String> order = new ArrayList<>();
		List<Integer> indexOrder = new ArrayList<>();
		// Both heaps are drained in step, and the final isEmpty check confirms the index heap held
		// the same number of entries.
		while (!heap.isEmpty()) {
			order.add(heap.remove());
			indexOrder.add(indexHeap.remove());
		}
		assertTrue(indexHeap.isEmpty());
		assertEquals(List.of("e2", "e1", "e3", "e0", "e4"), order);
		assertEquals(List.of(2, 1, 3, 0, 4), indexOrder);
	}
}
