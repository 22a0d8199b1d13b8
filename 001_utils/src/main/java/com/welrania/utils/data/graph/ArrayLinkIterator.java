/*
 * Walks a fixed array of link indices in order; each next() fetches that link from the graph, so
 * the getters report it and only work after next() has returned true.
 */
package com.welrania.utils.data.graph;

public class ArrayLinkIterator implements Graph.LinkIterator {

	private final Graph graph;

	private final int[] links;

	/**
	 * Starts at -1 so the first next() moves to element 0.
	 */
	private int nextIdx = -1;

	private Graph.LinkIterator singleLink = null;

	public ArrayLinkIterator(Graph graph, int[] links) {
		this.graph = graph;
		this.links = links;
	}

	@Override
	public boolean next() {
		nextIdx++;
		if (this.links.length > nextIdx) {
			singleLink = graph.getLink(links[nextIdx]);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getToNode() {
		return singleLink.getToNode();
	}

	@Override
	public int getIndex() {
		return singleLink.getIndex();
	}

	@Override
    public int getFromNode() {
		return singleLink.getFromNode();
	}
}
