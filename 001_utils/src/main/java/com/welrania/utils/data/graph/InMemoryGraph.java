/*
 * Stores a directed graph in two direct byte buffers. Each node record holds the index of its
 * first out-link and first in-link; each link record holds its from node, its to node, the next
 * out-link of that from node and the next in-link of that to node. Together these form singly
 * linked chains, ended by -1, that the out-link and in-link iterators follow. Both buffers have
 * one shared position, so every read and write first sets it. setNode must run for a node before
 * links touching it are set, because the zero-filled buffer would otherwise read as link 0.
 */
package com.welrania.utils.data.graph;

import java.nio.ByteBuffer;

public class InMemoryGraph implements Graph {

	private final ByteBuffer nodeData;

	private final ByteBuffer linkData;

	private final int nodeCount;

	private final int linkCount;

	private static final int NODE_SIZE = 4 + 4;
	private static final int NODE_OFFSET_OUTLINK = 0;
	private static final int NODE_OFFSET_INLINK = 4;

	/**
	 * Four ints per link: from, to, next out-link of from, next in-link of to.
	 */
	private static final int LINK_SIZE = 4 + 4 + 4 + 4;
	private static final int LINK_OFFSET_FROM = 0;
	private static final int LINK_OFFSET_TO = 4;
	private static final int LINK_OFFSET_NEXT_FROM = 8;
	private static final int LINK_OFFSET_NEXT_TO = 12;

	/** -1 because -1 is used to indicate 'not set' */
	private static final int MAX_NODES = (1 << 28) - 1;
	/**
	 * These limits keep byte offsets within int range: 8 * (2^28 - 1) = 2^31 - 8 and 16 * (2^27 -
	 * 1) = 2^31 - 16, both below Integer.MAX_VALUE.
	 */
	private static final int MAX_LINKS = (1 << 27) - 1;

	public InMemoryGraph(int nodeCount, int linkCount) {

		if (nodeCount > MAX_NODES) {
			throw new IllegalArgumentException("Graph too big, can only store up to " + MAX_NODES + " nodes.");
		}

		if (linkCount > MAX_LINKS) {
			throw new IllegalArgumentException("Graph too big, can only store up to " + MAX_LINKS + " links.");
		}

		this.nodeCount = nodeCount;
		this.linkCount = linkCount;
		this.nodeData = ByteBuffer.allocateDirect(NODE_SIZE * nodeCount);
		this.linkData = ByteBuffer.allocateDirect(LINK_SIZE * linkCount);

	}

	@Override
	public void setNode(int idx, double x, double y) {
		nodeData.position(idx * NODE_SIZE);
		// Resets both chain heads to -1, so calling this after links were attached empties the
		// node's lists.
		nodeData.putInt(-1);
		nodeData.putInt(-1);
	}

	@Override
	public void setLink(int idx, int fromNodeIdx, int toNodeIdx) {
		linkData.position(idx * LINK_SIZE);
		linkData.putInt(fromNodeIdx);
		linkData.putInt(toNodeIdx);
		// A new link's next pointers are -1, so it becomes the tail of both chains it is appended
		// to.
		linkData.putInt(-1);
		linkData.putInt(-1);

		// set next links
		setNodeOutLink(fromNodeIdx, idx);
		setNodeInLink(toNodeIdx, idx);
	}

	@Override
	public NodeIterator getNode(int idx) {
		nodeData.position(idx * NODE_SIZE);
		return new SingleNodeIterator(idx);
	}

	@Override
	public LinkIterator getLink(int idx) {
		// Reads only from and to; the returned iterator's getters work without a prior next().
		linkData.position(idx * LINK_SIZE);
		int fromNode = linkData.getInt();
		int toNode = linkData.getInt();
		return new SingleLinkIterator(idx, fromNode, toNode);
	}

	@Override
	public LinkIterator getInLinks(int idx) {
		return new InLinkIterator(idx, this);
	}

	@Override
	public LinkIterator getOutLinks(int idx) {
		return new OutLinkIterator(idx, this);
	}

	@Override
	public int getNodeCount() {
		return this.nodeCount;
	}

	@Override
	public int getLinkCount() {
		return this.linkCount;
	}

	private void setNodeOutLink(int nodeIdx, int outLinkIdx) {

		int pos = (nodeIdx * NODE_SIZE) + NODE_OFFSET_OUTLINK;
		nodeData.position(pos);
		// Reads the chain head; -1 means the node has no out-links yet.
		int link = nodeData.getInt();

		if (link == -1) { // first link
			nodeData.position(pos);
			nodeData.putInt(outLinkIdx);
		} else {
			while (true) {
				// Walks the out-chain to its tail; for node 3 with out-links 4 then 7, setting
				// link 9 follows 4 to 7, finds -1 there, and writes 9, giving the chain 4, 7, 9.
				pos = (link * LINK_SIZE) + LINK_OFFSET_NEXT_FROM;
				linkData.position(pos);
				int next = linkData.getInt();
				if (next == -1) {
					// break pointer of previous link
					linkData.position(pos);
					linkData.putInt(outLinkIdx);
					return;
				} else if (next == outLinkIdx) {
					return;
				} else {
					link = next;
				}
			}
		}

	}

	private void setNodeInLink(int nodeIdx, int inLinkIdx) {

		int pos = (nodeIdx * NODE_SIZE) + NODE_OFFSET_INLINK;
		nodeData.position(pos);
		int link = nodeData.getInt();

		if (link == -1) { // first link
			nodeData.position(pos);
			nodeData.putInt(inLinkIdx);
		} else {
			while (true) {
				// Same tail walk as for out-links, but following each link's next in-link field.
				pos = (link * LINK_SIZE) + LINK_OFFSET_NEXT_TO;
				linkData.position(pos);
				int next = linkData.getInt();
				if (next == -1) {
					// break pointer of previous link
					linkData.position(pos);
					linkData.putInt(inLinkIdx);
					return;
				} else if (next == inLinkIdx) {
					return;
				} else {
					link = next;
				}
			}
		}

	}

	/**
	 * Yields a single node: next() returns true once, then false.
	 */
	private static class SingleNodeIterator implements NodeIterator {

		private boolean nextCalled = false;

		private final int idx;

		public SingleNodeIterator(int idx) {
			this.idx = idx;
		}

		@Override
		public boolean next() {
			if (nextCalled) {
				return false;
			} else {
				nextCalled = true;
				return true;
			}
		}

		@Override
		public int getIndex() {
			return this.idx;
		}

	}

	/**
	 * Values are captured when the iterator is created, so later moves of the shared buffer
	 * position do not affect them.
	 */
	private static class SingleLinkIterator implements LinkIterator {

		private boolean nextCalled = false;

		private final int idx;

		private final int fromNode;

		private final int toNode;

		public SingleLinkIterator(int idx, final int fromNode, final int toNode) {
			this.idx = idx;
			this.fromNode = fromNode;
			this.toNode = toNode;
		}

		@Override
		public boolean next() {
			if (nextCalled) {
				return false;
			} else {
				nextCalled = true;
				return true;
			}
		}

		@Override
		public int getIndex() {
			return this.idx;
		}

		@Override
		public int getFromNode() {
			return this.fromNode;
		}

		@Override
		public int getToNode() {
			return this.toNode;
		}

	}

	private static class InLinkIterator implements LinkIterator {

		private final int node;

		private final InMemoryGraph graph;

		private boolean loadedFirst = false;

		/** link index */
		private int link = -1;

		private int from = -1;

		/** the node index to which this link points. If -1, it indicates the next link was not set. */
		private int to = -1;

		/** next link index. If -1, it indicates the next link was not set. */
		private int nextFrom = -1;

		/** index to the next inLink of the toNode of this link. If -1, it indicates the next link was not set. */
		private int nextTo = -1;

		public InLinkIterator(final int node, final InMemoryGraph graph) {
			this.node = node;
			this.graph = graph;
		}

		@Override
		public boolean next() {

			// The first call reads the node's in-link head; later calls follow the stored next
			// in-link of the current link.
			if (!this.loadedFirst) {
				this.loadedFirst = true;
				this.graph.nodeData.position(this.node * NODE_SIZE + NODE_OFFSET_INLINK);
				this.link = this.graph.nodeData.getInt();
			} else {
				this.link = this.nextTo;
			}

			// A -1 head or -1 successor ends the iteration.
			if (this.link < 0) {
				return false;
			} else {
				// The whole record is read at once, so other graph calls between next() calls
				// cannot disturb this iterator's values.
				this.graph.linkData.position(this.link * LINK_SIZE);
				this.from = this.graph.linkData.getInt();
				this.to = this.graph.linkData.getInt();
				this.nextFrom = this.graph.linkData.getInt();
				this.nextTo = this.graph.linkData.getInt();
			}

			return true;
		}

		@Override
		public int getIndex() {
			return this.link;
		}

		@Override
		public int getFromNode() {
			return this.from;
		}

		@Override
		public int getToNode() {
			return this.to;
		}

	}

	/**
	 * Mirrors InLinkIterator but starts from the node's out-link head and follows each link's next
	 * out-link field.
	 */
	private static class OutLinkIterator implements LinkIterator {

		private final int node;

		private final InMemoryGraph graph;

		private boolean loadedFirst = false;

		/** link index */
		private int link = -1;

		private int from = -1;

		/** the node index to which this link points. If -1, it indicates the next link was not set. */
		private int to = -1;

		/** next link index. If -1, it indicates the next link was not set. */
		private int nextFrom = -1;

		/** index to the next inLink of the toNode of this link. If -1, it indicates the next link was not set. */
		private int nextTo = -1;

		public OutLinkIterator(final int node, final InMemoryGraph graph) {
			this.node = node;
			this.graph = graph;
		}

		@Override
		public boolean next() {

			if (!this.loadedFirst) {
				this.graph.nodeData.position(this.node * NODE_SIZE + NODE_OFFSET_OUTLINK);
				this.link = this.graph.nodeData.getInt();
				this.loadedFirst = true;
			} else {
				// Uses nextFrom, the next out-link of the same from node, read with the previous
				// record.
				this.link = this.nextFrom;
			}
			if (this.link < 0) {
				return false;
			} else {
				this.graph.linkData.position(this.link * LINK_SIZE);
				this.from = this.graph.linkData.getInt();
				this.to = this.graph.linkData.getInt();
				this.nextFrom = this.graph.linkData.getInt();
				this.nextTo = this.graph.linkData.getInt();
			}
			return true;
		}

		@Override
		public int getIndex() {
			return this.link;
		}

		@Override
		public int getFromNode() {
			return this.from;
		}

		@Override
		public int getToNode() {
			return this.to;
		}

	}

}
