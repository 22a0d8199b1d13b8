/*
 * Keeps int elements in a quadtree and reads each element's coordinates on demand through an
 * ObjectAdaptor, so the tree stores only the ints. Elements are appended to leaf lists. When a
 * leaf reaches its split threshold it divides into four quadrants around its centre, unless its
 * points are too tightly or too widely spread, in which case the threshold doubles instead. Each
 * node keeps an extent widened to every point put below it, and all searches prune children by
 * that extent rather than by the fixed quadrant bounds. Remove and split read coordinates again,
 * so if an element's position changes while it is stored, remove can descend to a leaf that does
 * not hold it.
 */
package com.welrania.utils.data.quadtree;

import com.welrania.utils.collections.IntSet;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntListIterator;

public class VisualIntQuadTree {

    /**
     * Threshold handed to every child a split creates; the root starts with the same value.
     */
    private final int defaultSplitSize;
    private final ObjectAdaptor adaptor;
    /**
     * Set once by the constructor and only split in place afterwards, so its bounds stay those the
     * constructor gave.
     */
    private Node top = null;
    /**
     * Factor 1 makes forEachInRegion visit every value of each leaf it reaches.
     */
    private static final Thinner TAKE_ALL = new TakeAllThinner();

    public VisualIntQuadTree(double minX, double minY, double maxX, double maxY, ObjectAdaptor adaptor) {
        // Uses a split threshold of 1000 elements per leaf.
        this(minX, minY, maxX, maxY, 1000, adaptor);
    }

    public VisualIntQuadTree( //
            double minX, double minY, double maxX, double maxY, int splitSize, //
            ObjectAdaptor adaptor) {
        defaultSplitSize = splitSize;
        // Rect orders each pair of coordinates, so corners given in swapped order still make a
        // valid root.
        top = new Node(minX, minY, maxX, maxY, splitSize);
        this.adaptor = adaptor;
    }

    /**
     * Returns the constructor's bounds, not the root's widened extent, so points put outside those
     * bounds are not reflected here.
     */
    public Rect getExtent() {
        return top.bounds;
    }

    /**
     * Always returns true, since Node.put always ends in a leaf that appends. Points outside the
     * bounds are accepted and routed by comparison with each quadrant centre.
     */
    public boolean put(int element) {
        double x = adaptor.getX(element);
        double y = adaptor.getY(element);
        return top.put(x, y, element, defaultSplitSize, adaptor);
    }
    
    /**
     * Retraces put's route using the element's current coordinates. rem removes one occurrence, so
     * an element put twice needs two removes. Extents never shrink and emptied leaves are never
     * merged.
     */
    public boolean remove(int element) {
        double x = adaptor.getX(element);
        double y = adaptor.getY(element);
        Node node = top;
        while (node != null) {
            Node child = node.getChild(x, y);
            if (child == null) {
                // Only a leaf reaches here; a leaf that never received an element still has null
                // values.
                return node.values != null && node.values.rem(element);
            }
            node = child;
        }
        return false;
    }

    /**
     * Returns -1 for an empty tree. On ties the first element met wins, because only a strictly
     * smaller distance replaces the best.
     */
    public int getNearest(double x, double y) {
        return top.getNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY));
    }

    /**
     * The radius is squared to match squared distances, and the boundary is included: maxDistance
     * 3 admits an element at offset (2, 2), since 8 <= 9.
     */
    public IntSet getNearest(double x, double y, double maxDistance) {
        IntSet values = new IntSet();
        top.getNearest(x, y, adaptor, maxDistance * maxDistance, values);
        return values;
    }

    /**
     * Returns every element sharing the smallest squared distance, compared by exact double
     * equality. For example, a query at (0,0) with elements at (1,0) and (0,-1), both at distance
     * 1, returns both. An empty tree gives an empty set.
     */
    public IntSet getAllNearest(double x, double y) {
        IntSet values = new IntSet();
        top.getAllNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY), values);
        return values;
    }

    /**
     * Uses the non-strict walk, so the set holds every element of each leaf whose extent meets the
     * region, which can include elements outside it.
     */
    public IntSet getAllInRegion(double minX, double minY, double maxX, double maxY) {
        final IntSet set = new IntSet();
        forEachInRegion(minX, minY, maxX, maxY, new Visitor() {
            @Override
            public void visit(int element) {
                set.add(element);
            }
        });
        return set;
    }
    
    public IntSet getAllInRegion(double minX, double minY, double maxX, double maxY, Thinner thinner) {
        final IntSet set = new IntSet();
        forEachInRegion(minX, minY, maxX, maxY, new Visitor() {
            @Override
            public void visit(int element) {
                set.add(element);
            }
        }, thinner);
        return set;
    }

    /**
     * Every child's extent contains its quadrant, which lies inside the root bounds, so nothing is
     * pruned and every stored entry is visited.
     */
    public void forAll(Visitor visitor) {
        top.forEachInRegion(top.bounds, visitor, TAKE_ALL);
    }

    public void forEachInRegion(double minX, double minY, double maxX, double maxY, Visitor visitor) {
        top.forEachInRegion(new Rect(minX, minY, maxX, maxY), visitor, TAKE_ALL);
    }
    
    public void forEachInRegion(double minX, double minY, double maxX, double maxY, Visitor visitor, Thinner thinner) {
        top.forEachInRegion(new Rect(minX, minY, maxX, maxY), visitor, thinner);
    }

    /**
     * When strict is true, only elements whose points lie in the half-open region are visited.
     * When it is false, the walk is the same as the unthinned non-strict one.
     */
    public void forEachInRegion(double minX, double minY, double maxX, double maxY, Visitor visitor, boolean strict) {
        if (strict) {
            top.strictForEachInRegion(new Rect(minX, minY, maxX, maxY), visitor, adaptor);
        }
        else {
            top.forEachInRegion(new Rect(minX, minY, maxX, maxY), visitor, TAKE_ALL);
        }
    }

    /**
     * A leaf holds values, which stay null until its first put. An internal node has four children
     * and null values. isLeaf tests only northwest because split creates all four together.
     */
    private static class Node {

        private IntList values;
        /**
         * Doubled each time a split is declined, so with the default a leaf of clustered points is
         * rechecked at 2000, then 4000 elements.
         */
        private int splitCheckSize;
        private Node northwest = null;
        private Node northeast = null;
        private Node southeast = null;
        private Node southwest = null;
        private final Rect bounds; /* [minx ; maxx) [miny ; maxy) */
        /**
         * The bounds widened to every point put below this node, as put accepts points outside
         * them. Searches test children by it, so such points are not pruned.
         */
        private Rect extent;

        public Node(double minX, double minY, double maxX, double maxY, int splitCheckSize) {
            this.bounds = new Rect(minX, minY, maxX, maxY);
            this.extent = this.bounds;
            this.values = null;
            this.splitCheckSize = splitCheckSize;
        }

        private boolean isLeaf() {
            return northwest == null;
        }

        public boolean put(double x, double y, int value, int defaultSplitSize, ObjectAdaptor adaptor) {
            // calcPseudoDistance is positive only outside the closed extent. For example, extent
            // [0,10]x[0,10] and put (12,-3) widen it to [0,12]x[-3,10]. Because every node on the
            // path widens, an ancestor's extent always covers its descendants' points.
            if (extent.calcPseudoDistance(x, y) > 0) {
                extent = new Rect(Math.min(extent.minX, x), Math.min(extent.minY, y), Math.max(extent.maxX, x), Math.max(extent.maxY, y));
            }
            if (isLeaf()) {
                if (values == null) {
                    values = new IntArrayList();
                }
                values.add(value);
                // Checked after the append. split may decline and double the threshold, leaving
                // the element in this leaf.
                if (values.size() >= splitCheckSize) {
                    split(adaptor, defaultSplitSize);
                }
                return true;
            }
            else {
                // getChild is never null here because this node is internal.
                return getChild(x, y).put(x, y, value, defaultSplitSize, adaptor);
            }
        }

        /**
         * bestDistance is one shared squared distance, lowered by every call in the search.
         * Returns the element of this subtree that lowered it, or -1 if nothing here beat the best
         * so far.
         */
        public int getNearest(double x, double y, ObjectAdaptor adaptor, MutableDouble bestDistance) {
            int closest = -1;
            if (values != null) {
                IntListIterator iter = values.iterator();
                while (iter.hasNext()) {
                    int o = iter.nextInt();
                    double tmp = getPseudoDistance(x, y, adaptor.getX(o), adaptor.getY(o));
                    // Strict comparison, so an equally near element met later does not replace the
                    // earlier one.
                    if (tmp < bestDistance.value) {
                        bestDistance.value = tmp;
                        closest = o;
                    }
                }
            }

            // Now poll the most likely child
            Node bestChild = getChild(x, y);
            // Only internal nodes get here, and their values were cleared by split, so closest is
            // still -1. Overwriting it with bestChild's result loses nothing.
            if (bestChild != null) {
                closest = bestChild.getNearest(x, y, adaptor, bestDistance);

                // Now check all other children in no particular order,
                // but only those children are checked with
                // a bounding box near enough, i.e. children that could possibly
                // contain the element with the current minimum distance
                if (bestChild != northwest) {
                    // A sibling is searched only if its extent is strictly nearer than the best so
                    // far; bestDistance is shared and lowered by every call.
                    if (northwest.extent.calcPseudoDistance(x, y) < bestDistance.value) {
                        int value = northwest.getNearest(x, y, adaptor, bestDistance);
                        // A sibling's -1 means it held nothing nearer, so the earlier closest is
                        // kept.
                        if (value >= 0) {
                            closest = value;
                        }
                    }
                }
                if (bestChild != northeast) {
                    if (northeast.extent.calcPseudoDistance(x, y) < bestDistance.value) {
                        int value = northeast.getNearest(x, y, adaptor, bestDistance);
                        if (value >= 0) {
                            closest = value;
                        }
                    }
                }
                if (bestChild != southeast) {
                    if (southeast.extent.calcPseudoDistance(x, y) < bestDistance.value) {
                        int value = southeast.getNearest(x, y, adaptor, bestDistance);
                        if (value >= 0) {
                            closest = value;
                        }
                    }
                }
                if (bestChild != southwest) {
                    if (southwest.extent.calcPseudoDistance(x, y) < bestDistance.value) {
                        int value = southwest.getNearest(x, y, adaptor, bestDistance);
                        if (value >= 0) {
                            closest = value;
                        }
                    }
                }

            }
            return closest;
        }

        /**
         * Adds every element within maxPseudoDistance to the shared set. The radius is fixed, so
         * the order in which children are searched does not change the result.
         */
        void getNearest(
                double x, double y, ObjectAdaptor adaptor, double maxPseudoDistance, IntSet values) {
            if (this.values != null) {
                IntListIterator iter = this.values.iterator();
                while (iter.hasNext()) {
                    int o = iter.nextInt();
                    double tmp = getPseudoDistance(x, y, adaptor.getX(o), adaptor.getY(o));
                    // Inclusive, so an element exactly on the radius is kept.
                    if (tmp <= maxPseudoDistance) {
                        values.add(o);
                    }
                }
            }

            // Now poll the most likely child
            Node bestChild = getChild(x, y);
            if (bestChild != null) {
                bestChild.getNearest(x, y, adaptor, maxPseudoDistance, values);

                // Now check all other children in no particular order,
                // but only those children are checked with
                // a bounding box near enough, i.e. children that could possibly
                // contain the element with the current minimum distance
                if (bestChild != northwest) {
                    // A sibling is searched if any part of its extent lies within the radius,
                    // boundary included.
                    if (northwest.extent.calcPseudoDistance(x, y) <= maxPseudoDistance) {
                        northwest.getNearest(x, y, adaptor, maxPseudoDistance, values);
                    }
                }
                if (bestChild != northeast) {
                    if (northeast.extent.calcPseudoDistance(x, y) <= maxPseudoDistance) {
                        northeast.getNearest(x, y, adaptor, maxPseudoDistance, values);
                    }
                }
                if (bestChild != southeast) {
                    if (southeast.extent.calcPseudoDistance(x, y) <= maxPseudoDistance) {
                        southeast.getNearest(x, y, adaptor, maxPseudoDistance, values);
                    }
                }
                if (bestChild != southwest) {
                    if (southwest.extent.calcPseudoDistance(x, y) <= maxPseudoDistance) {
                        southwest.getNearest(x, y, adaptor, maxPseudoDistance, values);
                    }
                }

            }
        }

        /**
         * The set holds only elements at the current shared minimum and is cleared whenever a
         * strictly nearer element appears.
         */
        void getAllNearest(
                double x, double y, ObjectAdaptor adaptor, MutableDouble bestDistance, IntSet values) {
            if (this.values != null) {
                IntListIterator iter = this.values.iterator();
                while (iter.hasNext()) {
                    int o = iter.nextInt();
                    double tmp = getPseudoDistance(x, y, adaptor.getX(o), adaptor.getY(o));
                    // After a strictly nearer hit, tmp equals the new minimum, so the test below
                    // adds that element to the freshly cleared set.
                    if (tmp < bestDistance.value) {
                        bestDistance.value = tmp;
                        values.clear();
                    }
                    if (tmp == bestDistance.value) {
                        values.add(o);
                    }
                }
            }

            // Now poll the most likely child
            Node bestChild = getChild(x, y);
            if (bestChild != null) {
                bestChild.getAllNearest(x, y, adaptor, bestDistance, values);

                // Now check all other children in no particular order,
                // but only those children are checked with
                // a bounding box near enough, i.e. children that could possibly
                // contain the element with the current minimum distance
                if (bestChild != northwest) {
                    // Uses <= rather than <, so a sibling exactly at the current minimum is still
                    // searched for tied elements.
                    if (northwest.extent.calcPseudoDistance(x, y) <= bestDistance.value) {
                        northwest.getAllNearest(x, y, adaptor, bestDistance, values);
                    }
                }
                if (bestChild != northeast) {
                    if (northeast.extent.calcPseudoDistance(x, y) <= bestDistance.value) {
                        northeast.getAllNearest(x, y, adaptor, bestDistance, values);
                    }
                }
                if (bestChild != southeast) {
                    if (southeast.extent.calcPseudoDistance(x, y) <= bestDistance.value) {
                        southeast.getAllNearest(x, y, adaptor, bestDistance, values);
                    }
                }
                if (bestChild != southwest) {
                    if (southwest.extent.calcPseudoDistance(x, y) <= bestDistance.value) {
                        southwest.getAllNearest(x, y, adaptor, bestDistance, values);
                    }
                }

            }
        }

        /**
         * Squared Euclidean distance. The root is skipped because ordering is unchanged, and the
         * same squared form is used against Rect.calcPseudoDistance.
         */
        private double getPseudoDistance(double x, double y, double xx, double yy) {
            return (x - xx) * (x - xx) + (y - yy) * (y - yy);
        }

        /**
         * Returns null for a leaf, which callers use to detect one. A point on a centre line goes
         * east or north, matching the half-open quadrant bounds split creates. A point outside the
         * bounds is still routed by its side of the centre.
         */
        private Node getChild(double x, double y) {
            if (!isLeaf()) {
                double centerX = (bounds.minX + bounds.maxX) / 2.0;
                double centerY = (bounds.minY + bounds.maxY) / 2.0;
                if (x < centerX) {
                    if (y < centerY) {
                        return southwest;
                    }
                    else {
                        return northwest;
                    }
                }
                else if (y < centerY) {
                    return southeast;
                }
                else {
                    return northeast;
                }
            }
            return null;
        }

        /**
         * At a leaf, values are visited without checking their positions; pruning happens only at
         * internal nodes. A root that is still a leaf therefore visits all values whatever r is.
         */
        void forEachInRegion(Rect r, Visitor visitor, Thinner thinner) {
            if (isLeaf()) {
                if (values != null) {
                    // The thinner receives the leaf's quadrant bounds, not its extent, together
                    // with its element count.
                    int thinFactor = thinner.getThinningFactor(bounds, values.size());
                    IntListIterator iter = values.iterator();
                    int cnt = 0;
                    while (iter.hasNext()) {
                        int t = iter.nextInt();
                        // Visits positions 0, f, 2f and so on. For example, factor 3 with 7 values
                        // visits the 1st, 4th and 7th. With a factor of 0 or less, cnt never
                        // returns to 0, so only the first value is visited.
                        if (cnt == thinFactor) {
                            cnt = 0;
                        }
                        if (cnt == 0) {
                            visitor.visit(t);
                        }
                        cnt++;
                    }
                }
            }
            else {
                if (northwest.extent.intersects(r)) {
                    northwest.forEachInRegion(r, visitor, thinner);
                }
                if (northeast.extent.intersects(r)) {
                    northeast.forEachInRegion(r, visitor, thinner);
                }
                if (southeast.extent.intersects(r)) {
                    southeast.forEachInRegion(r, visitor, thinner);
                }
                if (southwest.extent.intersects(r)) {
                    southwest.forEachInRegion(r, visitor, thinner);
                }
            }
        }

        /**
         * Prunes by extent like forEachInRegion, then tests each point with Rect.contains. The
         * test is half-open: for region (0,0)-(10,10), a point with x = 10 is excluded.
         */
        void strictForEachInRegion(
                Rect r, Visitor visitor, ObjectAdaptor adaptor) {
            if (isLeaf()) {
                if (values != null) {
                    IntListIterator iter = values.iterator();
                    while (iter.hasNext()) {
                        int t = iter.nextInt();
                        double x = adaptor.getX(t);
                        double y = adaptor.getY(t);
                        if (r.contains(x, y)) {
                            visitor.visit(t);
                        }
                    }
                }
            }
            else {
                if (northwest.extent.intersects(r)) {
                    northwest.strictForEachInRegion(r, visitor, adaptor);
                }
                if (northeast.extent.intersects(r)) {
                    northeast.strictForEachInRegion(r, visitor, adaptor);
                }
                if (southeast.extent.intersects(r)) {
                    southeast.strictForEachInRegion(r, visitor, adaptor);
                }
                if (southwest.extent.intersects(r)) {
                    southwest.strictForEachInRegion(r, visitor, adaptor);
                }
            }
        }

        /**
         * Runs when a leaf's list reaches its threshold. It first takes the bounding box of the
         * leaf's points, which can reach beyond the quadrant.
         */
        private void split(ObjectAdaptor adaptor, int defaultSplitSize) {
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            IntListIterator iter = values.iterator();
            while (iter.hasNext()) {
                int t = iter.nextInt();
                double x = adaptor.getX(t);
                double y = adaptor.getY(t);
                if (x < minX) {
                    minX = x;
                }
                if (y < minY) {
                    minY = y;
                }
                if (x > maxX) {
                    maxX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
            }

            // Do not split if the element extent is extremely small
            double diffX = maxX - minX;
            double diffY = maxY - minY;
            double width = bounds.maxX - bounds.minX;
            double height = bounds.maxY - bounds.minY;
            // Splits when the spread on either axis lies in (side/8, side]. With width and height
            // 100, a spread of 10 on both axes declines and a spread of 20 on x splits. Coincident
            // points (spread 0) and spreads wider than the quadrant also decline.
            if (diffX <= width && diffX > width / 8.0 || diffY <= height && diffY > height / 8.0) {
                double centerX = (bounds.minX + bounds.maxX) / 2.0;
                double centerY = (bounds.minY + bounds.maxY) / 2.0;
                northwest = new Node(bounds.minX, centerY, centerX, bounds.maxY, defaultSplitSize);
                northeast = new Node(centerX, centerY, bounds.maxX, bounds.maxY, defaultSplitSize);
                southeast = new Node(centerX, bounds.minY, bounds.maxX, centerY, defaultSplitSize);
                southwest = new Node(bounds.minX, bounds.minY, centerX, centerY, defaultSplitSize);
                iter = values.iterator();
                while (iter.hasNext()) {
                    int t = iter.nextInt();
                    double x = adaptor.getX(t);
                    double y = adaptor.getY(t);
                    // northwest is already set, so getChild routes. A child that receives enough
                    // points can split in turn during this loop.
                    getChild(x, y).put(x, y, t, defaultSplitSize, adaptor);
                }
                // Cleared so internal nodes hold no values; getNearest and isLeaf-based walks rely
                // on this.
                values = null;
            }
            else {
                // Declined: the next check comes at twice the count.
                splitCheckSize *= 2;
            }
        }

    }

    public static class Rect {

        public final double minX;
        public final double minY;
        public final double maxX;
        public final double maxY;

        /**
         * Orders each coordinate pair, so min is never above max.
         */
        public Rect(double minX, double minY, double maxX, double maxY) {
            this.minX = Math.min(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.maxX = Math.max(minX, maxX);
            this.maxY = Math.max(minY, maxY);
        }

        public boolean contains(double x, double y) {
            // Half-open, unlike intersects and calcPseudoDistance. The non-short-circuit &
            // evaluates all four comparisons but gives the same result.
            return x >= minX & x < maxX & y >= minY & y < maxY;
        }

        /**
         * Closed test, so rectangles that only touch count as intersecting; for example, [0,10]
         * and [10,20] on x pass.
         */
        public boolean intersects(Rect other) {
            if (this.maxX < other.minX) {
                return false;
            }
            if (this.maxY < other.minY) {
                return false;
            }

            if (this.minX > other.maxX) {
                return false;
            }
            if (this.minY > other.maxY) {
                return false;
            }

            return true;
        }

        /**
         * Squared distance from the point to the nearest point of the closed rectangle, 0 inside
         * or on an edge. For example, [0,10]x[0,10] and (13,14) give 3*3 + 4*4 = 25.
         */
        public double calcPseudoDistance(double x, double y) {
            double distanceX;
            if (minX <= x && x <= maxX) {
                distanceX = 0;
            }
            else {
                distanceX = Math.min(Math.abs(minX - x), Math.abs(maxX - x));
            }

            double distanceY;
            if (minY <= y && y <= maxY) {
                distanceY = 0;
            }
            else {
                distanceY = Math.min(Math.abs(minY - y), Math.abs(maxY - y));
            }

            return distanceX * distanceX + distanceY * distanceY;
        }

        @Override
        public String toString() {
            return minX + "/" + minY + " > " + maxX + "/" + maxY;
        }
    }

    /**
     * Called on put, remove, split and every distance or strict test. It must return the same
     * coordinates for an element for as long as it is stored.
     */
    public interface ObjectAdaptor {

        double getX(int t);

        double getY(int t);
    }

    public interface Visitor {

        void visit(int t);
    }

    public interface Thinner {
        /**
         * A factor f makes a non-strict walk visit every f-th value of a leaf, starting with the
         * first.
         */
        int getThinningFactor(Rect bounds, int elementCount);
    }
    
    private static class TakeAllThinner implements Thinner {
        @Override
        public int getThinningFactor(Rect bounds, int elementCount) {
            return 1;
        }
    }
    
    /**
     * Box for the best squared distance, so recursive calls can lower one shared value.
     */
    private static class MutableDouble {
        public double value;

        public MutableDouble(double value) {
            this.value = value;
        }
    }

    /**
     * Prints the tree to standard output, indenting each depth with "| ". Children are listed as
     * northwest, northeast, southeast, southwest, and each leaf shows its entry count.
     */
    public void debugDump() {
        debugDump(0, top);
    }

    private void debugDump(int level, Node n) {
        if (n == null) {
            return;
        }
        for (int i = 0; i < level; i++) {
            System.out.print("| ");
        }
        System.out.print(n.bounds.toString());
        if (n.isLeaf()) {
            if (n.values == null) {
                System.out.println("  # entries: 0");
            }
            else {
                System.out.println("  # entries: " + n.values.size());
            }
        }
        else {
            System.out.println();
            debugDump(level + 1, n.northwest);
            debugDump(level + 1, n.northeast);
            debugDump(level + 1, n.southeast);
            debugDump(level + 1, n.southwest);
        }
    }
}
