/*
 * Describes a directed graph addressed by integer node and link indices; lookups return iterator
 * objects that are stepped with next() and read through getters for the current link's index and
 * end nodes.
 */
package com.welrania.utils.data.graph;

public interface Graph {

	public void setNode(int idx, double x, double y);
	
	public void setLink(int idx, int fromNodeIdx, int toNodeIdx);

	public NodeIterator getNode(int i);

	public LinkIterator getLink(int idx);

	public LinkIterator getInLinks(int idx);

	public LinkIterator getOutLinks(int idx);

	public int getNodeCount();

	public int getLinkCount();

	public interface NodeIterator {

		public boolean next();

		public int getIndex();

	}

	public interface LinkIterator {

		public boolean next();

		public int getIndex();

		public int getFromNode();

		public int getToNode();
	}

}
