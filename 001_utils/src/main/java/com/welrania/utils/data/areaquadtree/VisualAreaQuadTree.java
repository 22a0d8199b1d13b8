package com.welrania.utils.data.areaquadtree;

import com.welrania.utils.collections.BoundedPriorityQueue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Class that provides a quad tree data structure that can hold
 * arbitrary objects that can be placed in a two dimensional
 * area. 
 * 
 * Implemented with nodes that cover a rectangular region in the
 * two dimensional space. Each node has an array for all of the
 * elements yet has no (explicitly built) children. 
 * 
 * When there are too many elements in a node, the node will split
 * into 4 equisized child nodes.
 * 
 * All objects that fully fit into one of the child nodes are moved
 * to that childnodes. All other objects (located on the intersection
 * of the childnodes or the parentnodes border) are kept in the parents
 * data.
 * 
 * Maybe we should switch from a three type recursive structure to a 
 * flat hash-structure. The cell for an object can be directly calculated 
 * from the position and depth. Then, in one linear scan over quad space,
 * all four sub-quads can be examined.
 */
public class VisualAreaQuadTree<T> {

    /**
     * Interface for adapting objects to the this class.
     */
    public interface ObjectAdaptor<T> {
        
        /**
         * Return a bounding rectangle for the given object. The rectangle should 
         * have the smallest possible size.
         * 
         * @param element The object. The result value may be cached for each object.
         * @return The smallest bounding rectangle.
         */
        public Rect getBounds(T element);
    
        /**
         * Returns the distance between the given point and the given element
         * 
         * @param x The x coordinate of the point
         * @param y The y coordinate of the point
         * @param element The element that the distance shall be calculated for
         * @return The distance
         */
        public double calcDistance(double x, double y, T element);
    }
    
    /**
     * ObjectAdaptor for objects of type Rect
     */
    public static class RectAdaptor implements ObjectAdaptor<Rect> {
        /**
         * @see ObjectAdaptor#getBounds(Object)
         */
        public Rect getBounds(Rect element) {
            return element;
        }
        
        /**
         * @see ObjectAdaptor#calcDistance(double, double, Object)
         */
        public double calcDistance(double x, double y, Rect element) {
            return element.calcDistance(x, y); 
        }
    }
    
    /**
     * Visitor callback interface, used when
     * visiting node entries or all nodes.
     */
    public interface Visitor<T> {
        
        /**
         * Callback for visiting an object
         * 
         * @param element The object.
         */
        public void visit(T element);
    }
    
    /**
     * A double passed by value could not carry the shrinking bound back from recursive calls, so
     * the bound is held in this shared holder.
     */
    private static class MutableDouble {
        public double value;
        
        public MutableDouble(double value) {
            this.value = value;
        }
    }
    
    /**
     * Class for fast access to rectangle data.
     */
    public static class Rect {
        
        public final double minX;
        public final double minY;
        public final double maxX;
        public final double maxY;
        
        /**
         * Ctor.
         * 
         * @param minX The x-coordinate of one point of the rectangle.
         * @param minY The y-coordinate of one point of the rectangle.
         * @param maxX The x-coordinate of another point of the rectangle.
         * @param maxY The y-coordinate of another point of the rectangle.
         */
        public Rect(double minX, double minY, double maxX, double maxY) {
            // The corners may be given in any order. They are sorted so that minX <= maxX and minY
            // <= maxY always hold.
            this.minX = Math.min(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.maxX = Math.max(minX, maxX);
            this.maxY = Math.max(minY, maxY);
        }
        
        /**
         * Returns the 0-based distance from the given point to the rectangle.
         * 
         * @param x The x-coordinate of the point.
         * @param y The y-coordinate of the point.
         * @return The distance
         */
        public double calcDistance(double x, double y) {
            final double distanceX;
            if ((minX <= x) && (x <= maxX)) {
                distanceX = 0;
            }
            else {
                // Outside the range, the nearer edge gives the axis gap. For the span 0..10 and x
                // = 13 the gap is 3.
                distanceX = Math.min(Math.abs(minX - x), Math.abs(maxX - x));
            }
            
            final double distanceY;
            if ((minY <= y) && (y <= maxY)) {
                distanceY = 0;
            }
            else {
                distanceY = Math.min(Math.abs(minY - y), Math.abs(maxY - y));
            }
            
            return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        }
        
        /**
         * Returns true if x and y lie within rectangle (maxX and maxY exclusive).
         * 
         * @param x The x-coordinate.
         * @param y The y-coordinate.
         * @return True if inside the rectangle (minX and minY inclusive, maxX and maxY
         *      exclusive.
         */
        public boolean contains(double x, double y) {
            // Half-open, like the child cells: a point on maxX or maxY is outside.
            return (x >= minX) && (y >= minY) && (x < maxX) && (y < maxY);
        }
        
        /**
         * Returns true if rectangle in the parameter lies inside or on the borders 
         * of this rectangle.
         *
         * @param rect The rectangle to test.
         * @return True if the rectangle is inside or on the borders of this Rect.
         */
        public boolean containsOrEquals(Rect rect) {
            return (rect.minX >= minX) && (rect.minY >= minY) 
                    && (rect.maxX <= maxX) && (rect.maxY <= maxY); 
        }
        
        /**
         * Returns true if other rectangle intersects with this rectangle.
         * 
         * @param other The other rectangle.
         * @return True when the rectangle intersects with this rectangle.
         */
        public boolean intersects(Rect other) {
            // A rectangle with zero width or height never intersects anything, so a degenerate
            // query region visits nothing. Touching borders do not count: 0..5 and 5..10 do not
            // intersect.
            if (((maxX - minX) <= 0) || ((maxY - minY) <= 0)) {
                return false;
            }
            return (other.maxX > minX) && (other.maxY > minY)
                && (other.minX < maxX) && (other.minY < maxY);
        }
        
        /**
         * Returns true if other rectangle intersects with this rectangle.
         * 
         * @param other The other rectangle.
         * @return True when the rectangle intersects with this rectangle.
         */
        <T> boolean intersects(Node<T> other) {
            // Same test as intersects(Rect), applied to a node's borders without building a Rect.
            if (((maxX - minX) <= 0) || ((maxY - minY) <= 0)) {
                return false;
            }
            return (other.maxX > minX) && (other.maxY > minY)
                && (other.minX < maxX) && (other.minY < maxY);
        }
        
        /**
         * Returns a rectangle whose min and max values differ.
         * This fixes rects that were initialised with the same values,
         * thus have border values that are inclusive and exclusive
         * at the same time.
         * 
         * The rectangle is enlarged by a very small factor.
         * 
         * If the rectangle is already OK, i.e. minX, minY < maxX, maxY,
         * the rectangle is returned as is.
         * 
         * @return The fixed rectangle.
         */
        private Rect fix() {
            // Only a degenerate axis is widened. A non-degenerate rectangle comes back as the same
            // instance.
            final boolean fixX = (minX == maxX); 
            final boolean fixY = (minY == maxY);
            if (!fixX && !fixY) {
                return this;
            }
            // The offset is |minX| / 1e12, raised to at least 1e-12. For minX = 5 or -5 that gives
            // 5e-12, so maxX becomes minX + 5e-12. For minX = 0.5, or zero, it is 1e-12, so the new
            // max is always strictly greater than the min.
            double diffX = Math.abs(minX) / 1e12;
            if (diffX < 1e-12) {
                diffX = 1e-12;
            }
            double diffY = Math.abs(minY) / 1e12;
            if (diffY < 1e-12) {
                diffY = 1e-12;
            }
            return new Rect(minX, minY, 
                    fixX ? minX + diffX : maxX, 
                    fixY ? minY + diffY : maxY);
        }
        
        @Override
        public String toString() {
            return minX + "/" + minY + " - " + maxX + "/" + maxY; 
        }
    }

    /**
     * The implementation of the nodes.
     */
    private static class Node<T> {
        
        /** Index value when current point lies outside of children. */
        private final static int NO_CHILD = -1;
        
        /** Index for north west child. */
        private final static int CHILD_NW = 0;
        
        /** Index for north east child. */
        private final static int CHILD_NE = 1;
        
        /** Index for south east child. */
        private final static int CHILD_SE = 2;
        
        /** Index for south west child. */
        private final static int CHILD_SW = 3;
        
        public final double minX;
        public final double minY;
        public final double maxX;
        public final double maxY;

        /** Objects at this position. 
         * Not null. */
        private final ArrayList<T> objects = new ArrayList<T>();
        
        /** Child objects.
         * The array is null as long as no elements could be assigned to a child. */
        private Node<T>[] childs = null;
        
        /** 
         * Ctor.
         * 
         * @param minX The x-coordinate of one borderline.
         * @param minY The y-coordinate of one borderline.
         * @param maxX The x-coordinate of another borderline.
         * @param maxY The y-coordinate of another borderline.
         */
        @SuppressWarnings("unchecked")
        public Node(double minX, double minY, double maxX, double maxY) {
            
            // Corners are sorted as in Rect, so any two opposite corners can be passed.
            this.minX = Math.min(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.maxX = Math.max(minX, maxX);
            this.maxY = Math.max(minY, maxY);
        }
        
        public void put(T o, Rect bounds, ObjectAdaptor<T> adaptor, int splitSize) {
            Node<T> node = this;
            while (true) {
                // TODO: check if it would be faster to use local references for
                // childs and objects
                if ((node.childs == null) && (node.objects.size() < splitSize)) {
                    // A childless node takes objects until it holds splitSize of them. Only the
                    // put that finds it full triggers a split.
                    node.objects.add(o);
                    break;
                }
                int pos = node.getChildPosition(bounds);
                // An object straddling the centre lines stays here even when the node is over
                // splitSize. The node is then not split, so it can grow past splitSize.
                if (pos == NO_CHILD) {
                    // we are responsible ourself
                    node.objects.add(o);
                    break;
                }
                // Splitting can move existing objects into the children. A child may then hold up
                // to splitSize objects and is split on the next put that reaches it.
                if (node.childs == null) {
                    // need to split this node before adding
                    // the new element
                    node.split(splitSize, adaptor);
                }
                // element will at least fit into this cell.
                node = node.childs[pos];
            }
        }
        
        /**
         * limitDistance is shared by the whole recursion, so every node prunes with the best
         * distance found so far. The child containing the point is searched first so the limit
         * shrinks early. Ties keep the element found first, and an empty tree yields null.
         */
        public T getNearest(double x, double y, ObjectAdaptor<T> adaptor, MutableDouble limitDistance) {
            T closest = null;
            for (T t : objects) {
                double tmp = adaptor.calcDistance(x, y, t);
                if (tmp < limitDistance.value) {
                    limitDistance.value = tmp;
                    closest = t;
                }
            }
            if (childs != null) {
                int nearestChild = getChildPosition(x, y);
                if (nearestChild != NO_CHILD) {
                    T tmp = childs[nearestChild].getNearest(x, y, adaptor, limitDistance);
                    if (tmp != null) {
                        closest = tmp;
                    }
                    for (int i = 0; i < 4; i++) {
                        if (i != nearestChild) {
                            Node<T> child = childs[i];
                            // A child is searched only if its rectangle is closer than the best
                            // distance so far. Nothing inside it could beat that distance
                            // otherwise.
                            if (child.calcDistance(x, y) < limitDistance.value) {
                                tmp = child.getNearest(x, y, adaptor, limitDistance);
                                if (tmp != null) {
                                    closest = tmp;
                                }
                            }
                        } 
                    }
                } 
            }
            return closest;
        }
        /**
         * Once the queue is full, the bound follows the element it reports as last after each add.
         * Later candidates and children must come closer than that element.
         */
        public void getNearest(double x, double y, BoundedPriorityQueue<T> queue, ObjectAdaptor<T> adaptor, MutableDouble limitDistance) {
            for (T t : objects) {
                double distance = adaptor.calcDistance(x, y, t);
                if (distance < limitDistance.value) {
                    queue.add(t);
                    if (queue.isFull()) {
                        limitDistance.value = adaptor.calcDistance(x, y, queue.getLast());
                    }
                }
            }
            if (childs != null) {
                int nearestChild = getChildPosition(x, y);
                if (nearestChild != NO_CHILD) {
                    childs[nearestChild].getNearest(x, y, queue, adaptor, limitDistance);
                    for (int i = 0; i < 4; i++) {
                        if (i != nearestChild) {
                            Node<T> child = childs[i];
                            if (child.calcDistance(x, y) < limitDistance.value) {
                                child.getNearest(x, y, queue, adaptor, limitDistance);
                            }
                        } 
                    }
                } 
            }
        }
        /**
         * Both the element and child tests use <=, so elements exactly at limitDistance are
         * included. The limit never shrinks, and results come in traversal order, not sorted by
         * distance.
         */
        public void getNearest(double x, double y, ObjectAdaptor<T> adaptor, double limitDistance, Collection<T> values) {
            for (T t : objects) {
                double tmp = adaptor.calcDistance(x, y, t);
                if (tmp <= limitDistance) {
                    values.add(t);
                }
            }
            if (childs != null) {
                int nearestChild = getChildPosition(x, y);
                if (nearestChild != NO_CHILD) {
                    childs[nearestChild].getNearest(x, y, adaptor, limitDistance, values);
                    for (int i = 0; i < 4; i++) {
                        if (i != nearestChild) {
                            Node<T> child = childs[i];
                            if (child.calcDistance(x, y) <= limitDistance) {
                                child.getNearest(x, y, adaptor, limitDistance, values);
                            }
                        } 
                    }
                } 
            }
        }
        
        /**
         * Collects every element at the minimum distance. A strictly closer element clears the
         * earlier ties, and equal distances are appended.
         */
        void getAllNearest(double x, double y, ObjectAdaptor<T> adaptor, MutableDouble limitDistance, Collection<T> values) {
            if (objects != null) {
                for (Iterator<T> iter = objects.iterator(); iter.hasNext();) {
                    T t = iter.next();
                    double tmp = adaptor.calcDistance(x, y, t);
                    if (tmp < limitDistance.value){
                        limitDistance.value = tmp;
                        values.clear();
                    }
                    // This runs after the clear, so the element that set a new minimum is also
                    // added.
                    if (tmp == limitDistance.value){
                        values.add(t);
                    }
                }
            }
            if (childs != null) {
                int nearestChild = getChildPosition(x, y); // node containing x and y
                if (nearestChild != NO_CHILD) {
                    Node<T> bestNode = childs[nearestChild];
                    bestNode.getAllNearest(x, y, adaptor, limitDistance, values);
                    for (Node<T> child : childs) {
                        if (bestNode != child && child.calcDistance(x, y) <= limitDistance.value) {
                            child.getAllNearest(x, y, adaptor, limitDistance, values);
                        }
                    }
                }
            }
        }
        
        void forEachInRegion(Rect region, Visitor<T> visitor) {
            if (region.intersects(this)) {
                for (T o : objects) {
                    visitor.visit(o);
                }
                if (childs != null) {
                    for (Node<T> n : childs) {
                        n.forEachInRegion(region, visitor);
                    }
                }
            }
        }
        
        /**
         * 
         * @param region The region.
         * @param visitor The visitor.
         * @param adaptor If null is given, all objects of nodes intersecting the
         *      region are visited, as in {@link Node#forEachInRegion(Rect, Visitor)}.
         *      If an adaptor is given, only objects whose bounds lie fully inside
         *      the region are visited.
         */
        void forEachInRegionIteratively(Rect region, Visitor<T> visitor, ObjectAdaptor<T> adaptor) {
            // An explicit stack avoids recursion depth limits. 500 is only an initial capacity.
            final ArrayDeque<Node<T>> stack = new ArrayDeque<Node<T>>(500);
            if (region.intersects(this)) {
                stack.push(this);
            }
            while (!stack.isEmpty()) {
                Node<T> node = stack.pop();
                for (T a : node.objects) {
                    if (adaptor != null) {
                        final Rect bounds = adaptor.getBounds(a);
                        // All four corners must pass the half-open contains test. With the region
                        // 0..10, an object spanning 2..10 is therefore not visited. The adaptor's
                        // bounds are used here without fix().
                        if (region.contains(bounds.minX, bounds.minY) && region.contains(bounds.minX, bounds.maxY) &&
                                region.contains(bounds.maxX, bounds.minY) && region.contains(bounds.maxX, bounds.maxY)) {
                            visitor.visit(a);
                        }
                    }
                    else {
                        visitor.visit(a);
                    }
                }
                if (node.childs != null) {
                    // Children are pushed in reverse so they pop in index order NW, NE, SE, SW,
                    // the same order as forAll.
                    if (region.intersects(node.childs[CHILD_SW])) {
                        stack.push(node.childs[CHILD_SW]);
                    }
                    if (region.intersects(node.childs[CHILD_SE])) {
                        stack.push(node.childs[CHILD_SE]);
                    }
                    if (region.intersects(node.childs[CHILD_NE])) {
                        stack.push(node.childs[CHILD_NE]);
                    }
                    if (region.intersects(node.childs[CHILD_NW])) {
                        stack.push(node.childs[CHILD_NW]);
                    }
                }
            }
        }
        
        void forAll(Visitor<T> visitor) {
            final ArrayDeque<Node<T>> stack = new ArrayDeque<Node<T>>(500);
            stack.push(this);
            while (!stack.isEmpty()) {
                Node<T> node = stack.pop();
                for (T a : node.objects) {
                    visitor.visit(a);
                }
                if (node.childs != null) {
                    // Reverse push so child 0 is processed first.
                    stack.push(node.childs[CHILD_SW]);
                    stack.push(node.childs[CHILD_SE]);
                    stack.push(node.childs[CHILD_NE]);
                    stack.push(node.childs[CHILD_NW]);
                }
            }
        }
        
        /**
         * Splits this node by creating child nodes and
         * trying to move some of the elements to it.
         * 
         * After split, all the child nodes are ready.
         * 
         * @param splitSize The maximum size for a single node when splitting.
         * @param adaptor The object adaptor.
         */
        private void split(int splitSize, ObjectAdaptor<T> adaptor) {
            double centerX = (minX + maxX) / 2.0;
            double centerY = (minY + maxY) / 2.0;
            // The children split this node at its centre: NW and NE cover y >= centerY, and NW and
            // SW cover x < centerX.
            childs = new Node[4];
            childs[CHILD_NW] = new Node<T>(minX, centerY, centerX, maxY);
            childs[CHILD_NE] = new Node<T>(centerX, centerY, maxX, maxY);
            childs[CHILD_SE] = new Node<T>(centerX, minY, maxX, centerY);
            childs[CHILD_SW] = new Node<T>(minX, minY, centerX, centerY);
            
            for (Iterator<T> iter = objects.iterator(); iter.hasNext();) {
                T o = iter.next();
                // The same fixed bounds as in put, so each object lands where put would route it.
                Rect bounds = adaptor.getBounds(o).fix();
                int pos = getChildPosition(bounds);
                if (pos != NO_CHILD) {
                    iter.remove();
                    childs[pos].objects.add(o);
                }
            }
            // Only objects on the centre lines, or reaching outside the node, stay, so the list
            // usually shrinks a lot.
            objects.trimToSize();
        }

        /**
         * West needs maxX < centerX and east needs minX >= centerX, matching the half-open
         * children [min, center) and [center, max). In a node from 0 to 10, bounds 2..5 touch the
         * centre line and stay in the parent. North means y >= centerY. The bounds are not
         * compared with this node's borders.
         */
        private int getChildPosition(Rect bounds) {
            final double centerX = (minX + maxX) / 2.0;
            final double centerY = (minY + maxY) / 2.0;
            if ((bounds.maxX < centerX) && (bounds.minY >= centerY)) {
                return CHILD_NW;
            }
            if ((bounds.minX >= centerX) && (bounds.minY >= centerY)) {
                return CHILD_NE;
            }
            if ((bounds.minX >= centerX) && (bounds.maxY < centerY)) {
                return CHILD_SE;
            }
            if ((bounds.maxX < centerX) && (bounds.maxY < centerY)) {
                return CHILD_SW;
            }
            return NO_CHILD;
        }        
        
        /**
         * For finite coordinates one of the four quadrants always matches, even for points outside
         * this node. Only NaN falls through to NO_CHILD.
         */
        private int getChildPosition(double x, double y) {
            final double centerX = (minX + maxX) / 2.0;
            final double centerY = (minY + maxY) / 2.0;
            if ((x < centerX) && (y >= centerY)) {
                return CHILD_NW;
            }
            if ((x >= centerX) && (y >= centerY)) {
                return CHILD_NE;
            }
            if ((x >= centerX) && (y < centerY)) {
                return CHILD_SE;
            }
            if ((x < centerX) && (y < centerY)) {
                return CHILD_SW;
            }
            return NO_CHILD;
        }
        
        /**
         * Distance from the point to the nearest point of this node's rectangle, 0 if inside. It
         * is a lower bound for every element stored in the subtree.
         */
        double calcDistance(double x, double y) {
            final double distanceX;
            if ((minX <= x) && (x <= maxX)) {
                distanceX = 0;
            }
            else {
                distanceX = Math.min(Math.abs(minX - x), Math.abs(maxX - x));
            }
            
            final double distanceY;
            if ((minY <= y) && (y <= maxY)) {
                distanceY = 0;
            }
            else {
                distanceY = Math.min(Math.abs(minY - y), Math.abs(maxY - y));
            }
            
            return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        }
    }
    
    private final Node<T> top;
    private final ObjectAdaptor<T> adaptor;
    private final int splitSize;
    
    /**
     * Ctor.
     * 
     * @param minX The x-borderline of the top level node.
     * @param minY The y-borderline of the top level node.
     * @param maxX The x-borderline of the top level node.
     * @param maxY The y-borderline of the top level node.
     * @param adaptor The adapter.
     * @param splitSize The maximum elements for each child that the node is NOT split.
     */
    public VisualAreaQuadTree(double minX, double minY,
            double maxX, double maxY, ObjectAdaptor<T> adaptor, int splitSize) {
        
        this.adaptor = adaptor;
        // The root's area is not enforced. Objects outside it are still stored, in the quadrant
        // they fall toward or in the root.
        this.top = new Node<T>(minX, minY, maxX, maxY);
        this.splitSize = splitSize;
    }
    
    /** 
     * Adds an element to the tree.
     * 
     * @param o The object to add.
     */
    public void put(T o) {
        // put, split and remove all route objects with the fixed bounds. An object therefore takes
        // the same path at insertion, at a later split and at removal, and remove depends on that.
        Rect bounds = adaptor.getBounds(o).fix();
        top.put(o, bounds, adaptor, splitSize);
    }
    
    /** 
     * Returns the element that lies nearest to position (x, y).
     * 
     * @param x The x coordinate of the reference point.
     * @param y The y coordinate of the reference point.
     * @return The item that lies nearest to the reference point.
     */
    public T getNearest(double x, double y) {
        // Starting at infinity means the first element seen always becomes the candidate. The
        // result is null only for an empty tree.
        return top.getNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY));
    }
    
    /** 
     * Returns the elements that lies nearest to position (x, y).
     * 
     * @param x The x coordinate of the reference point.
     * @param y The y coordinate of the reference point.
     * @param count The maximum number of nearest neighbours to find.
     * @return The items that lies nearest to the reference point. Will contain at most {@code count} elements.
     */
    public Collection<T> getNearest(final double x, final double y, final int count) {
        // The comparator recomputes both distances on every comparison, so each comparison calls
        // the adaptor twice.
        final BoundedPriorityQueue<T> queue = new BoundedPriorityQueue<T>(count, new Comparator<T>() {
            public int compare(T o1, T o2) {
                double dist1 = adaptor.calcDistance(x, y, o1);
                double dist2 = adaptor.calcDistance(x, y, o2);
                return Double.compare(dist1, dist2);
            }
        });
        top.getNearest(x, y, queue, adaptor, new MutableDouble(Double.POSITIVE_INFINITY));
        
        List<T> values = new ArrayList<T>();
        for (T t : queue) {
            values.add(t);
        }
        return values;
    }
    
    /**
     * Returns every element whose distance is at most maxDistance, inclusive.
     */
    public Collection<T> getNearest(double x, double y, double maxDistance){
        List<T> values = new ArrayList<T>();
        top.getNearest(x, y, adaptor, maxDistance, values);
        return values;
    }
       
    /** 
     * Returns a collection containing all the elements that have the minimum distance to position (x, y).
     * If no such element exists, an empty collection is returned.
     * 
     * @param x The x coordinate of the reference point.
     * @param y The y coordinate of the reference point.
     * @return The items that have the minimum distance to the reference point.
     */
    public Collection<T> getAllNearest(double x, double y) {
        List<T> values = new ArrayList<T>();
        top.getAllNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY), values);
        return values;
    } 
    
    /** 
     * Removes the element from the tree (if present).
     * 
     * @param o The object to remove.
     */
    public boolean remove(T o){
        Node<T> node = top;
        // The bounds must equal those the object had when it was put. If they changed since then,
        // the descent can end in another node and the object is not found.
        Rect bounds = adaptor.getBounds(o).fix();
        while (node != null) {
            int childIdx = node.getChildPosition(bounds);
            // A childless node, or bounds that fit no child, ends the descent. This is the node
            // where put would have stored the object.
            if (childIdx == Node.NO_CHILD || node.childs == null){
                // The object is searched only in the node where the descent stops, and the first
                // equal occurrence is removed.
                boolean ret = node.objects.remove(o); // if node is a leave the element has to be in this node, if the element exists.
                return ret;
            }
            node = node.childs[childIdx];
        }
        return false;
    }
    
    /**
     * Collects the objects of every node on the path from the root down to the leaf whose cell
     * contains the point. Objects on centre lines along the way are included, and nothing is
     * filtered by distance.
     */
    public Iterable<T> getCandidates(double x, double y) {
        ArrayList<T> candidates = new ArrayList<T>();
        Node<T> node = top;
        while (node != null) {
            candidates.addAll(node.objects);
            if (node.childs != null) {
                // The child index is taken from the point. For NaN coordinates it would be
                // NO_CHILD.
                node = node.childs[node.getChildPosition(x, y)];
            } else {
                node = null;
            }
        }
        return candidates;
    }
    
    /**
     * Visits all nodes in this quad tree.
     * 
     * @param visitor The visitor callback. Must not be null.
     */
    public void forAll(Visitor<T> visitor) {
        top.forAll(visitor);
    }
    
    /**
     * Visits all nodes in this quad tree.
     * 
     * @param visitor The visitor callback. Must not be null.
     */
    void forAllRecursively(Visitor<T> visitor) {
        // The region is exactly the root's area, and only nodes intersecting it are visited.
        top.forEachInRegion(new Rect(top.minX, top.minY, top.maxX, top.maxY), visitor);
    }
    
    /**
     * Visits all nodes in the given region.
     * 
     * @param minX The x-coordinate of the start of the region.
     * @param minY The y-coordinate of the start of the region.
     * @param maxX The x-coordinate of the end of the region.
     * @param maxY The y-coordinate of the end of the region.
     * @param visitor The visitor callback. Must not be null.
     */
    public void forEachInRegion(double minX, double minY,
            double maxX, double maxY, Visitor<T> visitor) {
        // Visits every object of every node intersecting the region, so objects outside the region
        // may be visited too.
        top.forEachInRegionIteratively(new Rect(minX, minY, maxX, maxY), visitor, null);   
    }
    
    public void forEachInRegion(double minX, double minY,
            double maxX, double maxY, Visitor<T> visitor, boolean strict) {
        // strict passes the adaptor, so only objects whose bounds lie fully inside the half-open
        // region are visited.
        ObjectAdaptor<T> adaptor = strict ? this.adaptor : null;
        top.forEachInRegionIteratively(new Rect(minX, minY, maxX, maxY), visitor, adaptor);   
    }
}
