/*
 * Stores ints in a fixed-depth 256-way trie: MediumNodes at levels 0, 1 and 2 each index one byte
 * of the value from the top, and a FinalNode keeps the lowest byte as a 256-bit mask in four
 * longs. Every node counts the values below it, and removals null out a child once it is empty, so
 * any non-null child holds a value. Bulk operations walk two trees in step and pass the net count
 * change upward. Iteration visits bytes in ascending order, so values come out in unsigned order,
 * with negatives after non-negatives.
 */
package com.welrania.utils.collections;

import java.util.Arrays;

/**
 * A tree based set implementation for int values, using three levels of `MediumNode` and one level of `FinalNode`.
 * MediumNodes are space efficient (only use memory for sub nodes that contain values).
 * The final node is incompressible and thus a long bitmask is used.
 * Where the tree structure can be compressed, a int value will for example be stored in only a single FinalNode,
 * which only uses 4 long values (which is 32 bytes). Searching values is still very fast and it provides
 * bulk operations like addAll, removeAll and retainAll that work directly on the tree nodes.
 */
public class IntSet {
	/**
	 * Indexed by node level: level 0 reads bits 24–31, and level 3, the FinalNode, reads bits 0–7.
	 */
	private static final int[] bitmasks = {0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff};
	private static final int[] shifts = {24, 16, 8, 0};
	private final MediumNode topNode = new MediumNode(0);

	public void clear() {
		topNode.clear();
	}

	public boolean add(int value) {
		return topNode.add(value);
	}

	public boolean remove(int value) {
		return topNode.remove(value);
	}

	public boolean contains(int value) {
		return topNode.contains(value);
	}

	public int size() {
		return topNode.size();
	}

	public boolean isEmpty() {
		return topNode.isEmpty();
	}

	public boolean addAll(int... values) {
		boolean changed = false;
		for (int v : values) {
			if (add(v)) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Merges node by node rather than value by value, and is true when the net count changed.
	 */
	public boolean addAll(IntSet others) {
		return topNode.addAll(others.topNode) != 0;
	}

	public boolean removeAll(IntSet others) {
		return topNode.removeAll(others.topNode) != 0;
	}

	public boolean retainAll(IntSet others) {
		return topNode.retainAll(others.topNode) != 0;
	}

	public IntIterator iterator() {
		return new IntIteratorImpl(this);
	}

	public interface IntIterator {
		boolean hasNext();

		int next();
	}

	private static class IntIteratorImpl implements IntIterator {

		private final IntSet set;
		/**
		 * Holds the value next() will return; during loadNext it still holds the previous value,
		 * which the nodes use as the position to continue from.
		 */
		int next = 0;
		/**
		 * Only a node that finds a value sets this; a search that finds none leaves it false,
		 * which ends iteration.
		 */
		boolean nextValid = false;

		public IntIteratorImpl(IntSet set) {
			this.set = set;
			// On an empty tree the root finds no child, so nextValid stays false and hasNext is
			// false from the start.
			loadFirst();
		}

		private void loadFirst() {
			if (set.topNode != null) {
				next = set.topNode.loadFirst(this);
			}
		}

		@Override
		public boolean hasNext() {
			return nextValid;
		}

		@Override
		public int next() {
			if (nextValid) {
				int tmp = next;
				// Cleared before the search so that it ends true only if loadNext finds a later
				// value; next still equals tmp during that call.
				nextValid = false;
				next = set.topNode.loadNext(this);
				return tmp;
			} else {
				throw new IllegalAccessError();
			}
		}
	}

	private interface Node {
		boolean add(int value);

		boolean remove(int value);

		boolean contains(int value);

		int size();

		boolean isEmpty();

		int addAll(Node other);

		int removeAll(Node other);

		int retainAll(Node other);

		int loadFirst(IntIteratorImpl iterator);

		int loadNext(IntIteratorImpl iterator);
	}

	/**
	 * A node that contains up to 256 members. Space efficient (only create/hold space for members that exist)
	 */
	private static class MediumNode implements Node {
		/**
		 * Child slots indexed by one byte of the value; a slot is null while no stored value has
		 * that byte.
		 */
		private final Node[] nodes;
		private final int level;
		/**
		 * Count of values in the whole subtree, kept in step by add, remove and the bulk
		 * operations.
		 */
		private int size = 0;

		public MediumNode(int level) {
			this.nodes = new Node[256];
			this.level = level;
		}

		public void clear() {
			Arrays.fill(nodes, null);
			this.size = 0;
		}

		@Override
		public boolean add(int value) {
			int idx = getIndex(value);
			Node node = nodes[idx];
			// A missing child is created on demand, and a fresh child always accepts the value, so
			// size grows.
			if (node == null) {
				node = createChildNode();
				nodes[idx] = node;
			}
			if (node.add(value)) {
				size++;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean remove(int value) {
			int idx = getIndex(value);
			Node node = nodes[idx];
			if (node != null) {
				if (node.remove(value)) {
					size--;
					if (node.isEmpty()) {
						nodes[idx] = null;
					}
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean contains(int value) {
			int idx = getIndex(value);
			Node node = nodes[idx];
			if (node == null) {
				return false;
			} else {
				return node.contains(value);
			}
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public boolean isEmpty() {
			return size == 0L;
		}

		@Override
		public int addAll(Node other) {
			int changes = 0;
			// The cast holds because the child at a given depth is the same node type in every
			// IntSet.
			MediumNode o = (MediumNode) other;
			for (int i = 0; i < 256; i++) {
				Node n1 = nodes[i];
				Node n2 = o.nodes[i];
				// Creates a child only where the other tree has values at this index; changes
				// counts the newly added values.
				if (n1 == null && n2 != null) {
					n1 = createChildNode();
					nodes[i] = n1;
				}
				if (n1 != null && n2 != null) {
					changes += n1.addAll(n2);
				}
			}
			size += changes;
			return changes;
		}

		@Override
		public int removeAll(Node other) {
			int changes = 0;
			MediumNode o = (MediumNode) other;
			for (int i = 0; i < 256; i++) {
				Node n1 = nodes[i];
				Node n2 = o.nodes[i];
				if (n1 != null && n2 != null) {
					// Child removeAll returns zero or a negative count, so size += changes shrinks
					// the size.
					changes += n1.removeAll(n2);
					if (n1.isEmpty()) {
						nodes[i] = null;
					}
				}
			}
			size += changes;
			return changes;
		}

		@Override
		public int retainAll(Node other) {
			int changes = 0;
			MediumNode o = (MediumNode) other;
			for (int i = 0; i < 256; i++) {
				Node n1 = nodes[i];
				Node n2 = o.nodes[i];
				if (n1 != null) {
					// An index absent in the other tree loses its whole subtree, so changes falls
					// by that child's size.
					if (n2 == null) {
						changes -= n1.size();
						n1 = null;
						nodes[i] = null;
					} else {
						changes += n1.retainAll(n2);
						if (n1.isEmpty()) {
							nodes[i] = null;
						}
					}
				}
			}
			size += changes;
			return changes;
		}

		@Override
		public int loadFirst(IntIteratorImpl iterator) {
			for (int i = 0; i < 256; i++) {
				Node n = nodes[i];
				if (n != null) {
					// The lowest non-null child holds the smallest value; its index is ORed into
					// place, e.g. index 2 at level 2 adds 0x200.
					return n.loadFirst(iterator) | (i << shifts[level]);
				}
			}
			return 0;
		}

		@Override
		public int loadNext(IntIteratorImpl iterator) {
			// Asks the branch of the previous value for a successor, and if it has none, runs
			// loadFirst on later non-null siblings. For {0x105, 0x200} after 0x105, the level-2
			// FinalNode at index 1 finds nothing past 5, so index 2 yields 0 | (2 << 8) = 0x200.
			int idx = getIndex(iterator.next);
			Node n = nodes[idx];
			int value = 0;
			if (n != null) {
				value = n.loadNext(iterator);
			}
			if (!iterator.nextValid) {
				while (idx < 255) {
					idx++;
					n = nodes[idx];
					if (n != null) {
						value = n.loadFirst(iterator);
						if (iterator.nextValid) {
							value = value | (idx << shifts[level]);
							return value;
						}
					}
				}
			} else {
				value = value | (idx << shifts[level]);
				return value;
			}
			return value;
		}

		private int getIndex(int value) {
			// The unsigned shift gives 0..255 even when the top bit is set, e.g. 0xff000000 at
			// level 0 gives 255.
			return (value & bitmasks[level]) >>> shifts[level];
		}

		private Node createChildNode() {
			if (this.level == 2) {
				return new FinalNode();
			} else {
				return new MediumNode(level + 1);
			}
		}
	}

	/**
	 * A node that handles 256 members. Since the data structure is full, no additional memory is required.
	 * Which member is contained is reflected as single bit (bitmask).
	 */
	private static class FinalNode implements Node {
		private long v1 = 0L;
		private long v2 = 0L;
		private long v3 = 0L;
		private long v4 = 0L;
		private int size = 0;

		@Override
		public boolean add(int value) {
			int v = value & bitmasks[3];
			boolean changed = false;
			if (v < 64) {
				long old = v1;
				v1 = v1 | (1L << v);
				// Comparing the word before and after shows whether the bit was already set, so
				// duplicates leave size unchanged.
				changed = old != v1;
			} else if (v < 128) {
				long old = v2;
				v2 = v2 | (1L << (v - 64));
				changed = old != v2;
			} else if (v < 192) {
				long old = v3;
				v3 = v3 | (1L << (v - 128));
				changed = old != v3;
			} else {
				long old = v4;
				v4 = v4 | (1L << (v - 192));
				changed = old != v4;
			}
			if (changed) {
				size++;
			}
			return changed;
		}

		@Override
		public boolean remove(int value) {
			int v = value & bitmasks[3];
			boolean changed = false;
			if (v < 64) {
				long old = v1;
				v1 = v1 & ~(1L << v);
				changed = old != v1;
			} else if (v < 128) {
				long old = v2;
				v2 = v2 & ~(1L << (v - 64));
				changed = old != v2;
			} else if (v < 192) {
				long old = v3;
				v3 = v3 & ~(1L << (v - 128));
				changed = old != v3;
			} else {
				long old = v4;
				v4 = v4 & ~(1L << (v - 192));
				changed = old != v4;
			}
			if (changed) {
				size--;
			}
			return changed;
		}

		@Override
		public boolean contains(int value) {
			int v = value & bitmasks[3];
			if (v < 64) {
				return (v1 & (1L << v)) != 0L;
			} else if (v < 128) {
				return (v2 & (1L << (v - 64))) != 0L;
			} else if (v < 192) {
				return (v3 & (1L << (v - 128))) != 0L;
			} else {
				return (v4 & (1L << (v - 192))) != 0L;
			}
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public boolean isEmpty() {
			return size == 0;
		}

		@Override
		public int addAll(Node other) {
			FinalNode o = (FinalNode) other;
			int changes = 0;
			// Equal words need no OR; otherwise the bit count difference is the number of new
			// values, e.g. 0b0101 with 0b0011 gives 0b0111 and adds 1.
			if (this.v1 != o.v1) {
				long old = this.v1;
				v1 = v1 | o.v1;
				changes += Long.bitCount(v1) - Long.bitCount(old);
			}
			if (this.v2 != o.v2) {
				long old = this.v2;
				v2 = v2 | o.v2;
				changes += Long.bitCount(v2) - Long.bitCount(old);
			}
			if (this.v3 != o.v3) {
				long old = this.v3;
				v3 = v3 | o.v3;
				changes += Long.bitCount(v3) - Long.bitCount(old);
			}
			if (this.v4 != o.v4) {
				long old = this.v4;
				v4 = v4 | o.v4;
				changes += Long.bitCount(v4) - Long.bitCount(old);
			}
			size += changes;
			return changes;
		}

		@Override
		public int removeAll(Node other) {
			FinalNode o = (FinalNode) other;
			int changes = 0;
			// Only words sharing bits with the other are touched; their bit count difference is
			// zero or negative.
			if ((this.v1 & o.v1) != 0) {
				long old = this.v1;
				v1 = v1 & ~o.v1;
				changes += Long.bitCount(v1) - Long.bitCount(old);
			}
			if ((this.v2 & o.v2) != 0) {
				long old = this.v2;
				v2 = v2 & ~o.v2;
				changes += Long.bitCount(v2) - Long.bitCount(old);
			}
			if ((this.v3 & o.v3) != 0) {
				long old = this.v3;
				v3 = v3 & ~o.v3;
				changes += Long.bitCount(v3) - Long.bitCount(old);
			}
			if ((this.v4 & o.v4) != 0) {
				long old = this.v4;
				v4 = v4 & ~o.v4;
				changes += Long.bitCount(v4) - Long.bitCount(old);
			}
			size += changes;
			return changes;
		}

		@Override
		public int retainAll(Node other) {
			FinalNode o = (FinalNode) other;
			int changes = 0;
			// Equal words are already the intersection; otherwise AND keeps shared bits and
			// changes drops by the bits cleared.
			if (this.v1 != o.v1) {
				long old = this.v1;
				v1 = v1 & o.v1;
				changes += Long.bitCount(v1) - Long.bitCount(old);
			}
			if (this.v2 != o.v2) {
				long old = this.v2;
				v2 = v2 & o.v2;
				changes += Long.bitCount(v2) - Long.bitCount(old);
			}
			if (this.v3 != o.v3) {
				long old = this.v3;
				v3 = v3 & o.v3;
				changes += Long.bitCount(v3) - Long.bitCount(old);
			}
			if (this.v4 != o.v4) {
				long old = this.v4;
				v4 = v4 & o.v4;
				changes += Long.bitCount(v4) - Long.bitCount(old);
			}
			size += changes;
			return changes;
		}

		@Override
		public int loadFirst(IntIteratorImpl iterator) {
			// Returns the lowest set bit; the last branch relies on the node being non-empty,
			// which holds because empty children are dropped.
			if (v1 != 0L) {
				iterator.nextValid = true;
				return Long.numberOfTrailingZeros(v1);
			} else if (v2 != 0L) {
				iterator.nextValid = true;
				return 64 + Long.numberOfTrailingZeros(v2);
			} else if (v3 != 0L) {
				iterator.nextValid = true;
				return 128 + Long.numberOfTrailingZeros(v3);
			} else {
				iterator.nextValid = true;
				return 192 + Long.numberOfTrailingZeros(v4);
			}
		}

		@Override
		public int loadNext(IntIteratorImpl iterator) {
			int v = iterator.next & bitmasks[3];
			if (v < 63) { //a shift by 64 bits would wrap around to a shift by 0 bits
				// -1L << (v + 1) keeps only bits above v; numberOfTrailingZeros gives 64 for an
				// empty word, so later whole words are checked next. For v = 5 with bits 5 and 9
				// set, 9 is returned.
				long tmp = v1 & (-1L << (v + 1));
				int zeros = Long.numberOfTrailingZeros(tmp);
				if (zeros < 64) {
					iterator.nextValid = true;
					return zeros;
				} else if (v2 != 0L) {
					iterator.nextValid = true;
					return 64 + Long.numberOfTrailingZeros(v2);
				} else if (v3 != 0L) {
					iterator.nextValid = true;
					return 128 + Long.numberOfTrailingZeros(v3);
				} else if (v4 != 0L) {
					iterator.nextValid = true;
					return 192 + Long.numberOfTrailingZeros(v4);
				}
			}
			// Reached for v of 63 or more, or after an earlier block found nothing; the shift v -
			// 63 keeps v2 positions for values above v, so v = 63 searches all of v2.
			if (v < 127) {
				long tmp = v2 & (-1L << (v - 63));
				int zeros = Long.numberOfTrailingZeros(tmp);
				if (zeros < 64) {
					iterator.nextValid = true;
					return 64 + zeros;
				} else if (v3 != 0L) {
					iterator.nextValid = true;
					return 128 + Long.numberOfTrailingZeros(v3);
				} else if (v4 != 0L) {
					iterator.nextValid = true;
					return 192 + Long.numberOfTrailingZeros(v4);
				}
			}
			if (v < 191) {
				long tmp = v3 & (-1L << (v - 127));
				int zeros = Long.numberOfTrailingZeros(tmp);
				if (zeros < 64) {
					iterator.nextValid = true;
					return 128 + zeros;
				} else if (v4 != 0L) {
					iterator.nextValid = true;
					return 192 + Long.numberOfTrailingZeros(v4);
				}
			}
			if (v < 255) { //255 is the last value of this node, a shift by 64 bits would wrap around
				long tmp = v4 & (-1L << (v - 191));
				int zeros = Long.numberOfTrailingZeros(tmp);
				if (zeros < 64) {
					iterator.nextValid = true;
					return 192 + zeros;
				}
			}
			// No higher bit exists in this node, so nextValid stays false and the parent moves on
			// to its next child.
			return 0;
		}
	}
}
