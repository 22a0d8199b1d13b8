package com.welrania.utils.collections;

import java.util.Arrays;

/**
 * A nearly allocation free implementation of LongSet.
 * Please note that this implementation is NOT thread safe.
 * Furthermore, iterator manipulation for a changed set will result in undefined behaviour.
 */
public class LongSet
{
    /**
     * One mask per byte of a value, most significant first. Tree level n uses bitmasks[n] to pick
     * its child slot, and the leaf uses bitmasks[7].
     */
    private static final long[] bitmasks = new long[] {
            0xFF00000000000000L,
            0x00FF000000000000L,
            0x0000FF0000000000L,
            0x000000FF00000000L,
            0x00000000FF000000L,
            0x0000000000FF0000L,
            0x000000000000FF00L,
            0x00000000000000FFL };

    /**
     * Right-shift that moves the byte selected by bitmasks[n] down to the range 0..255. It must
     * stay aligned index for index with bitmasks.
     */
    private static final int[] shifts = {56, 48, 40, 32, 24, 16, 8, 0};

    /**
     * Root of a 256-way trie. Levels 0..6 are MediumNodes, one per byte, and the lowest byte lives
     * in a FinalNode bitset. No per-value objects are created, only nodes per distinct prefix.
     */
    private final MediumNode topNode = new MediumNode(0);

    /**
     * Creates a new LongSet, that is empty
     */
    public LongSet()
    {

    }

    /**
     * Removes all of the elements from this LongSet.
     * The LongSet will be empty after this call returns.
     */
    public void clear()
    {
        topNode.clear();
    }

    /**
     * Adds the specified element to this set if it is not already present.
     * @param value element to be added to this set
     * @return true if this set did not already contain the specified element
     */
    public boolean add(long value)
    {
        return topNode.add(value);
    }

    /**
     * Removes the specified element from this set if it is present.
     * @param value element to be removed from this set, if present
     * @return true if this set contained the specified element
     */
    public boolean remove(long value)
    {
        return topNode.remove(value);
    }

    /**
     * Returns true if this set contains the specified element.
     * @param value element to check the presence of
     * @return true if this set contains the specified element
     */
    public boolean contains(long value)
    {
        return topNode.contains(value);
    }

    /**
     * Returns the number of elements in this LongSet.
     * @return the number of elements in this LongSet
     */
    public long size()
    {
        // Returned as long because the value domain holds far more than Integer.MAX_VALUE
        // elements.
        return topNode.size();
    }

    /**
     * Returns true if this LongSet is empty.
     * @return true if this LongSet is empty
     */
    public boolean isEmpty()
    {
        return topNode.isEmpty();
    }

    /**
     * Adds all of the specified elements to this LongSet if they're not already present.
     * @param values longs to be stored in this LongSet
     * @return true if this LongSet changed as a result of the call
     */
    public boolean addAll(long... values)
    {
        boolean changed = false;
        for (long v : values)
        {
            if (add(v)) changed = true;
        }
        return changed;
    }

    /**
     * Adds all of the elements in the specified LongSet to this LongSet if they're not already present.
     * If the specified LongSet is modified while the operation is in progress, the behavior of this operation is undefined.
     * @param others collection containing elements to be added to this LongSet
     * @return true if this set changed as a result of the call
     */
    public boolean addAll(LongSet others)
    {
        // Node bulk operations return the signed change in element count, so any non-zero result
        // means the set changed.
        return topNode.addAll(others.topNode) != 0;
    }

    /**
     * Removes from this LongSet all of its elements that are contained in the specified LongSet.
     * If the specified LongSet is modified while the operation is in progress, the behavior of this operation is undefined.
     * @param others collection containing elements to be removed from this LongSet
     * @return true if this set changed as a result of the call
     */
    public boolean removeAll(LongSet others)
    {
        // The count returned here is negative or zero, because removals lower the size.
        return topNode.removeAll(others.topNode) != 0;
    }

    /**
     * Retains only the elements in this LongSet that are contained in the specified collection.
     * In other words, removes from this LongSet all of its elements that are not contained in the specified LongSet.
     * If the specified LongSet is modified while the operation is in progress, the behavior of this operation is undefined.
     * @param others collection containing elements to be retained in this LongSet
     * @return true if this set changed as a result of the call
     */
    public boolean retainAll(LongSet others)
    {
        return topNode.retainAll(others.topNode) != 0;
    }

    /**
     * Get a long iterator for this LongSet instance
     * @return A LongIterator instance
     */
    public LongIterator iterator()
    {
        // Iteration order is ascending by unsigned value, since slots are scanned from 0 to 255 at
        // every level. Negative longs therefore come after all non-negative ones.
        return new LongIteratorImpl(this);
    }

    /**
     * A LongIterator iterates over longs.
     */
    public interface LongIterator
    {

        /**
         * Returns true if the iteration has more elements.
         */
        boolean hasNext();

        /**
         * Returns the next long in the iteration.
         * @return the next long in the iteration
         */
        long next();
    }

    /**
     * A simple iterator implementation #LongIterator
     */
    private static class LongIteratorImpl implements LongIterator
    {
        private final LongSet set;
        /**
         * Holds the value that next() will return. Nodes also read it as the current position when
         * they look for its successor.
         */
        long next = 0L;
        /**
         * Set by nodes once they find a value. When it stays false after a load, iteration is
         * over.
         */
        boolean nextValid = false;

        public LongIteratorImpl(LongSet set)
        {
            this.set = set;
            loadFirst();
        }

        private void loadFirst()
        {
            next = set.topNode.loadFirst(this);
        }

        @Override
        public boolean hasNext()
        {
            return nextValid;
        }

        @Override
        public long next()
        {
            if (nextValid) {
                long tmp = next;
                // Cleared before loadNext so the nodes can report, by setting it again, whether a
                // successor exists.
                nextValid = false;
                next = set.topNode.loadNext(this);
                return tmp;
            } else {
                // Thrown when next() is called after hasNext() returned false.
                throw new IllegalAccessError();
            }
        }
    }

    /**
     * A node interface that defines responsibilities and methods
     */
    private interface Node
    {
        /**
         * Add a value to the node
         * @param value
         * @return true if the node was modified, false otherwise
         */
        boolean add(long value);

        /**
         * Try to remove a value from the node
         * @param value
         * @return true if the node was modified, false otherwise
         */
        boolean remove(long value);

        /**
         * Check whether the node contains a value
         * @param value
         * @return true if the node contains the value, false otherwise
         */
        boolean contains(long value);

        /**
         * @return the size of the node (the number of related values stored in this subtree)
         */
        long size();

        /**
         * @return true if the subtree is empty, false otherwise
         */
        boolean isEmpty();

        /**
         * Add all values from other to this node.
         * Both nodes must be of same type (level).
         * @param other
         * @return the number of changed values, should be identical to diff in size
         */
        long addAll(Node other);


        /**
         * Remove all values from this node, that are in other.
         * Both nodes must be of same type (level).
         * @param other
         * @return the number of changed values, should be identical to diff in size
         */
        long removeAll(Node other);


        /**
         * Remove all values from this node, that are not in other.
         * Both nodes must be of same type (level).
         * @param other
         * @return the number of changed values, should be identical to diff in size
         */
        long retainAll(Node other);

        /**
         * Load the first value of this node's subtree and mark the iterator as valid if one was found.
         * @param iterator The iterator that provides storage for the next value
         * @return The value bits belonging to this subtree
         */
        long loadFirst(LongIteratorImpl iterator);

        /**
         * Load the value following the iterator's current one within this node's subtree.
         * @param iterator The iterator that provides storage for the next value
         * @return The value bits belonging to this subtree
         */
        long loadNext(LongIteratorImpl iterator);
    }

    /**
     * A node implementation for branch nodes
     */
    private static class MediumNode implements Node
    {
        /**
         * Child per byte value at this level. A slot is null when nothing with that byte prefix is
         * stored. Emptied children are nulled, so a non-null child is never empty.
         */
        private final Node[] nodes = new Node[256];

        private final int level;
        private final int shift;
        private final long bitmask;

        /**
         * Count of all values in this subtree. It is kept in step by add, remove and the bulk
         * operations, so size() is O(1).
         */
        private long size = 0;

        public MediumNode(int level)
        {
            super();
            this.level = level;
            shift = shifts[level];
            bitmask = bitmasks[level];
        }

        public void clear()
        {
            Arrays.fill(nodes, null);
            size = 0L;
        }

        @Override
        public boolean add(long value)
        {
            int idx = getIndex(value);
            Node node = nodes[idx];
            if (node == null) {
                node = createChildNode();
                nodes[idx] = node;
            }
            if (node.add(value)) {
                size += 1;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean remove(long value)
        {
            int idx = getIndex(value);
            Node node = nodes[idx];
            if (node != null) {
                if (node.remove(value)) {
                    size -= 1;
                    if (node.isEmpty()) {
                        // Drops the empty child so later scans skip it and non-null children stay
                        // non-empty.
                        nodes[idx] = null;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean contains(long value)
        {
            int idx = getIndex(value);
            Node node = nodes[idx];
            if (node == null) {
                return false;
            } else {
                return node.contains(value);
            }
        }

        @Override
        public long size()
        {
            return size;
        }

        @Override
        public boolean isEmpty()
        {
            return size == 0;
        }

        @Override
        public long addAll(Node other)
        {
            long changes = 0;
            MediumNode o = (MediumNode)other;
            for (int i = 0; i < 256; i++) {
                Node n1 = nodes[i];
                Node n2 = o.nodes[i];
                // Creates the missing child first, so the union can be computed by the same
                // per-slot call below.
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
        public long removeAll(Node other)
        {
            long changes = 0;
            MediumNode o = (MediumNode)other;
            for (int i = 0; i < 256; i++) {
                Node n1 = nodes[i];
                Node n2 = o.nodes[i];
                if (n1 != null && n2 != null) {
                    changes += n1.removeAll(n2);
                    if (n1.isEmpty()) {
                        nodes[i] = null;
                    }
                }
            }
            // Here changes is negative or zero, so adding it lowers size.
            size += changes;
            return changes;
        }

        @Override
        public long retainAll(Node other)
        {
            long changes = 0;
            MediumNode o = (MediumNode)other;
            for (int i = 0; i < 256; i++) {
                Node n1 = nodes[i];
                Node n2 = o.nodes[i];
                if (n1 != null) {
                    if (n2 == null) {
                        // The other set has nothing under this prefix, so the whole child goes and
                        // its full size counts as removed.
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
        public long loadFirst(LongIteratorImpl iterator)
        {
            for (int i = 0; i < 256; i++) {
                Node n = nodes[i];
                if (n != null) {
                    // The slot index is OR-ed into this level's byte. Lower levels fill only their
                    // own, lower bytes.
                    return ((long)i << shift) | n.loadFirst(iterator);
                }
            }
            // Empty subtree: returns 0 and leaves nextValid false.
            return 0L;
        }

        @Override
        public long loadNext(LongIteratorImpl iterator)
        {
            // Finds the child that holds the current value and first asks it for a successor
            // within the same prefix.
            int idx = getIndex(iterator.next);
            Node n = nodes[idx];
            long value = 0L;
            if (n != null) {
                value = n.loadNext(iterator);
            }
            // No successor under the current prefix, so the first value of the next non-empty slot
            // to the right is used.
            if (!iterator.nextValid) {
                while (idx < 255) {
                    idx++;
                    n = nodes[idx];
                    if (n != null) {
                        value = n.loadFirst(iterator);
                        if (iterator.nextValid) {
                            // The byte is added only once a value was found. Otherwise the loop
                            // goes on with the next slot.
                            value |= ((long)idx) << shift;
                            break;
                        }
                    }
                }
            } else {
                value |= ((long)idx) << shift;
            }
            return value;
        }

        private int getIndex(long value)
        {
            // Example: value 0x0102030405060708 gives index 0x01 at level 0 and 0x07 at level 6.
            // The leaf then handles 0x08.
            return (int)((value & bitmask) >>> shift);
        }

        private Node createChildNode()
        {
            // Level 6 is the last branch level, and its children store the lowest byte as a
            // bitset.
            if (level == 6) {
                return new FinalNode();
            } else {
                return new MediumNode(level + 1);
            }
        }

    }

    /**
     * A bitset based node implementation for compressed leaf nodes
     */
    private static class FinalNode implements Node
    {
        /**
         * The 256 possible low-byte values as four 64-bit words. Word k covers 64*k up to 64*k+63.
         */
        private long v1 = 0L;
        private long v2 = 0L;
        private long v3 = 0L;
        private long v4 = 0L;

        private int size = 0;

        public FinalNode()
        {
        }

        @Override
        public boolean add(long value)
        {
            // Only the lowest byte matters here, because the higher bytes were already used by the
            // path through the MediumNodes. For example, v=130 sets bit 2 of v3.
            final long v = value & bitmasks[7];
            boolean changed = false;
            if (v < 64) {
                long old = v1;
                v1 |= 1L << (int)v;
                changed = old != v1;
            } else if (v < 128) {
                long old = v2;
                v2 |= 1L << ((int)(v) - 64);
                changed = old != v2;
            } else if (v < 192) {
                long old = v3;
                v3 |= 1L << ((int)(v) - 128);
                changed = old != v3;
            } else {
                long old = v4;
                v4 |= 1L << ((int)(v) - 192);
                changed = old != v4;
            }
            // The word comparison detects whether the bit was already set, so duplicates are not
            // counted twice.
            if (changed) {
                size++;
            }
            return changed;
        }

        @Override
        public boolean remove(long value)
        {
            final long v = value & bitmasks[7];
            boolean changed = false;
            if (v < 64) {
                long old = v1;
                v1 &= ~(1L << (int)v);
                changed = old != v1;
            } else if (v < 128) {
                long old = v2;
                v2 &= ~(1L << ((int)(v) - 64));
                changed = old != v2;
            } else if (v < 192) {
                long old = v3;
                v3 &= ~(1L << ((int)(v) - 128));
                changed = old != v3;
            } else {
                long old = v4;
                v4 &= ~(1L << ((int)(v) - 192));
                changed = old != v4;
            }
            if (changed) {
                size--;
            }
            return changed;
        }

        @Override
        public boolean contains(long value)
        {
            final long v = value & bitmasks[7];
            if (v < 64) {
                return (v1 & (1L << (int)v)) != 0;
            } else if (v < 128) {
                return (v2 & (1L << ((int)(v) - 64))) != 0;
            } else if (v < 192) {
                return (v3 & (1L << ((int)(v) - 128))) != 0;
            } else {
                return (v4 & (1L << ((int)(v) - 192))) != 0;
            }
        }

        @Override
        public long size()
        {
            return size;
        }

        @Override
        public boolean isEmpty()
        {
            return size == 0;
        }

        @Override
        public long addAll(Node other)
        {
            FinalNode o = (FinalNode)other;
            long changes = 0L;
            // When the words are equal, their union equals the old word, so the step can be
            // skipped.
            if (this.v1 != o.v1) {
                long old = this.v1;
                this.v1 |= o.v1;
                // The new bits are counted as the difference in popcount, so size stays exact
                // without a per-bit loop.
                changes += Long.bitCount(this.v1) - Long.bitCount(old);
            }
            if (this.v2 != o.v2) {
                long old = this.v2;
                this.v2 |= o.v2;
                changes += Long.bitCount(this.v2) - Long.bitCount(old);
            }
            if (this.v3 != o.v3) {
                long old = this.v3;
                this.v3 |= o.v3;
                changes += Long.bitCount(this.v3) - Long.bitCount(old);
            }
            if (this.v4 != o.v4) {
                long old = this.v4;
                this.v4 |= o.v4;
                changes += Long.bitCount(this.v4) - Long.bitCount(old);
            }
            size += changes;
            return changes;
        }

        @Override
        public long removeAll(Node other)
        {
            FinalNode o = (FinalNode)other;
            long changes = 0L;
            if ((this.v1 & o.v1) != 0) {
                long old = this.v1;
                this.v1 &= ~o.v1;
                // The difference is zero or negative here, because bits can only be cleared.
                changes += Long.bitCount(this.v1) - Long.bitCount(old);
            }
            if ((this.v2 & o.v2) != 0) {
                long old = this.v2;
                this.v2 &= ~o.v2;
                changes += Long.bitCount(this.v2) - Long.bitCount(old);
            }
            if ((this.v3 & o.v3) != 0) {
                long old = this.v3;
                this.v3 &= ~o.v3;
                changes += Long.bitCount(this.v3) - Long.bitCount(old);
            }
            if ((this.v4 & o.v4) != 0) {
                long old = this.v4;
                this.v4 &= ~o.v4;
                changes += Long.bitCount(this.v4) - Long.bitCount(old);
            }
            size += changes;
            return changes;
        }

        @Override
        public long retainAll(Node other)
        {
            FinalNode o = (FinalNode)other;
            long changes = 0L;
            // When the words are equal, their intersection equals the old word, so the step can be
            // skipped.
            if (this.v1 != o.v1) {
                long old = this.v1;
                this.v1 &= o.v1;
                changes += Long.bitCount(this.v1) - Long.bitCount(old);
            }
            if (this.v2 != o.v2) {
                long old = this.v2;
                this.v2 &= o.v2;
                changes += Long.bitCount(this.v2) - Long.bitCount(old);
            }
            if (this.v3 != o.v3) {
                long old = this.v3;
                this.v3 &= o.v3;
                changes += Long.bitCount(this.v3) - Long.bitCount(old);
            }
            if (this.v4 != o.v4) {
                long old = this.v4;
                this.v4 &= o.v4;
                changes += Long.bitCount(this.v4) - Long.bitCount(old);
            }
            size += changes;
            return changes;
        }

        /**
         * Never called on an empty leaf, because parents null empty children. The final branch
         * relies on v4 being non-zero in that case.
         */
        @Override
        public long loadFirst(LongIteratorImpl iterator)
        {
            if (v1 != 0) {
                iterator.nextValid = true;
                return Long.numberOfTrailingZeros(v1);
            } else if (v2 != 0) {
                iterator.nextValid = true;
                return 64 + Long.numberOfTrailingZeros(v2);
            } else if (v3 != 0) {
                iterator.nextValid = true;
                return 128 + Long.numberOfTrailingZeros(v3);
            } else {
                iterator.nextValid = true;
                return 192 + Long.numberOfTrailingZeros(v4);
            }
        }

        @Override
        public long loadNext(LongIteratorImpl iterator)
        {
            // The current low byte in 0..255. The successor search starts at the bit just above
            // it.
            int v = (int)(iterator.next & bitmasks[7]);
            // For v below 63, the bits above v still lie in v1. For v of 63, the search starts
            // directly at bit 0 of v2 in the next block.
            if (v < 63) {
                // Clears bits 0..v of v1. For example, v=5 keeps bits 6..63. When none are left,
                // numberOfTrailingZeros yields 64.
                long tmp = v1 & (-1L << (v + 1));
                int zeros = Long.numberOfTrailingZeros(tmp);
                if (zeros < 64) {
                    iterator.nextValid = true;
                    return zeros;
                } else if (v2 != 0) {
                    iterator.nextValid = true;
                    return 64 + Long.numberOfTrailingZeros(v2);
                } else if (v3 != 0) {
                    iterator.nextValid = true;
                    return 128 + Long.numberOfTrailingZeros(v3);
                } else if (v4 != 0) {
                    iterator.nextValid = true;
                    return 192 + Long.numberOfTrailingZeros(v4);
                }
            }
            if (v < 127) {
                // Clears the bits in v2 for values 64..v. For example, v=70 shifts by 7 and keeps
                // values 71..127.
                long tmp = v2 & (-1L << (v - 63));
                int zeros = Long.numberOfTrailingZeros(tmp);
                if (zeros < 64) {
                    iterator.nextValid = true;
                    return 64 + zeros;
                } else if (v3 != 0) {
                    iterator.nextValid = true;
                    return 128 + Long.numberOfTrailingZeros(v3);
                } else if (v4 != 0) {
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
                } else if (v4 != 0) {
                    iterator.nextValid = true;
                    return 192 + Long.numberOfTrailingZeros(v4);
                }
            }
            if (v < 255) {
                long tmp = v4 & (-1L << (v - 191));
                int zeros = Long.numberOfTrailingZeros(tmp);
                if (zeros < 64) {
                    iterator.nextValid = true;
                    return 192 + zeros;
                }
            }
            // No higher value is in this leaf. nextValid stays false, so the parent moves on to
            // its next slot.
            return 0L;
        }
    }

}
