/*
 * Stores objects at 2D points in a quadtree and answers nearest-point and rectangle queries over
 * them. Positions come from an ObjectAdaptor, which is read on insert, removal, split and every
 * distance test, so an object's coordinates must stay fixed while it is stored. Every node starts
 * as a leaf holding a list. Once the list reaches a per-node threshold, split may replace it with
 * four quadrant children cut at the centre of the node's fixed bounds. Each node also keeps an
 * extent widened to cover every point put below it, and searches prune children by that extent.
 */
package com.welrania.utils.data.quadtree;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Each public method reads coordinates through the adaptor given at construction and hands the
 * work to the root node.
 */
@SuppressWarnings( "boxing" )
public class VisualQuadTree<T> {

    /**
     * Thinner that visits every value; forAll and the region walks that take no thinner use it.
     */
    private static final Thinner TAKE_ALL = new TakeAllThinner();

    /**
     * Held for the tree's life and passed down to each node call.
     */
    private final ObjectAdaptor<T> adaptor;
    /**
     * Set by the constructor and never replaced, since split turns a leaf into an inner node in
     * place.
     */
    private Node<T> top = null;

    /**
     * Rect orders each pair of limits, so swapped corners give the same root bounds; the root
     * starts as an empty leaf.
     */
    public VisualQuadTree( final double minX,
                           final double minY,
                           final double maxX,
                           final double maxY,
                           final ObjectAdaptor<T> adaptor ) {
        this.top = new Node<T>( minX, minY, maxX, maxY );
        this.adaptor = adaptor;
    }

    /**
     * Routing follows the coordinates even when they fall outside the root bounds; such points
     * only widen extents. The result is always true, since every path through Node.put ends in a
     * leaf add.
     */
    public boolean put( final T value ) {
        final double x = this.adaptor.getX( value );
        final double y = this.adaptor.getY( value );

        return this.top.put( x, y, value, this.adaptor );
    }

    /**
     * Follows the same quadrant walk that put used, so the adaptor must give the coordinates the
     * value had when it was put. Only the leaf at the end of the walk is searched, and
     * ArrayList.remove drops the first element equal to value. No extent shrinks and no node
     * merges back.
     */
    public boolean remove( final T value ) {
        final double x = this.adaptor.getX( value );
        final double y = this.adaptor.getY( value );

        Node<T> node = this.top;
        Node<T> child;
        while ( node != null ) {
            child = node.getChild( x, y );
            if ( child == null ) {
                // child is null only at a leaf, whose values list is non-null.
                return node.values.remove( value );
            }
            node = child;
        }
        return false;
    }

    /**
     * Returns null for an empty tree; bestDistance is squared and starts at infinity, so the first
     * value examined becomes the candidate.
     */
    public T getNearest( final double x, final double y ) {
        final MutableDouble bestDistance = new MutableDouble( Double.POSITIVE_INFINITY );
        return this.top.getNearest( x, y, this.adaptor, bestDistance );
    }

    public Collection<T> getNearest( final double x, final double y, final double maxDistance ) {
        // Nodes compare squared distances, so the limit is squared once here: a maxDistance of 3
        // becomes 9. The limit is inclusive, and the result order follows the tree walk.
        final double maxPseudoDistance = maxDistance * maxDistance;
        final ArrayList<T> values = new ArrayList<T>();
        this.top.getNearest( x, y, this.adaptor, maxPseudoDistance, values );
        return values;
    }

    /**
     * Collects every value tied at the smallest distance; an empty tree gives an empty list.
     */
    public Collection<T> getAllNearest( final double x, final double y ) {
        final MutableDouble bestDistance = new MutableDouble( Double.POSITIVE_INFINITY );
        final ArrayList<T> values = new ArrayList<T>();
        this.top.getAllNearest( x, y, this.adaptor, bestDistance, values );
        return values;
    }

    /**
     * Every child's extent contains the child's bounds, which lie inside the root bounds, so each
     * child passes the intersects test and every value is visited, including any put outside the
     * root bounds.
     */
    public void forAll( final Visitor<T> visitor ) {
        this.top.forEachInRegion( this.top.bounds, visitor, TAKE_ALL );
    }

    public void forEachInRegion( final double minX,
                                 final double minY,
                                 final double maxX,
                                 final double maxY,
                                 final Visitor<T> visitor ) {
        // Only children are pruned by extent; values in a reached leaf are not checked, so the
        // visitor can see values outside the rectangle, and a root that is still a leaf hands over
        // all of them.
        this.top.forEachInRegion( new Rect( minX, minY, maxX, maxY ), visitor, TAKE_ALL );
    }

    public void forEachInRegion( final double minX,
                                 final double minY,
                                 final double maxX,
                                 final double maxY,
                                 final Visitor<T> visitor,
                                 final Thinner thinner ) {
        // thinner chooses per leaf how many values to skip between visits; the region check is as
        // loose as in the overload above.
        this.top.forEachInRegion( new Rect( minX, minY, maxX, maxY ), visitor, thinner );
    }

    public void forEachInRegion( final double minX,
                                 final double minY,
                                 final double maxX,
                                 final double maxY,
                                 final Visitor<T> visitor,
                                 final boolean strict ) {
        // The strict walk prunes the same way but then tests each value with Rect.contains, which
        // includes the lower limits and excludes the upper ones.
        if ( strict ) {
            this.top.strictForEachInRegion( new Rect( minX, minY, maxX, maxY ), visitor, this.adaptor );
        }
        else {
            this.top.forEachInRegion( new Rect( minX, minY, maxX, maxY ), visitor, TAKE_ALL );
        }
    }

    @SuppressWarnings( "synthetic-access" )
    private static class Node<T> {

        private ArrayList<T> values = null;
        /**
         * Leaf size that triggers a split attempt; split doubles it for this node when the values
         * are too clustered to split.
         */
        private int splitCheckSize = 1000;

        private Node<T> northwest = null;
        private Node<T> northeast = null;
        private Node<T> southeast = null;
        private Node<T> southwest = null;
        private final Rect bounds;
        /**
         * The bounds widened to every point put below this node, as put accepts points outside
         * them. Searches test children by it, so such points are not pruned.
         */
        private Rect extent;

        /**
         * extent starts as the bounds themselves, so it is never empty.
         */
        public Node( final double minX, final double minY, final double maxX, final double maxY ) {
            this.bounds = new Rect( minX, minY, maxX, maxY );
            this.extent = this.bounds;
            this.values = new ArrayList<T>();
        }

        /**
         * Each node on the way down widens its own extent before delegating, so every ancestor's
         * extent covers the new point. calcPseudoDistance is zero on or inside the extent, so a
         * positive value means the point lies outside: extent 0..10 by 0..10 and point (12, 5)
         * give extent 0..12 by 0..10.
         */
        public boolean put( final double x, final double y, final T value, final ObjectAdaptor<T> adaptor ) {
            if ( this.extent.calcPseudoDistance( x, y ) > 0 ) {
                this.extent = new Rect( Math.min( this.extent.minX, x ), Math.min( this.extent.minY, y ), Math.max( this.extent.maxX, x ), Math.max( this.extent.maxY, y ) );
            }
            if ( this.values != null ) {
                this.values.add( value );
                // Reaching the threshold only tries a split; the value is kept either way.
                if ( this.values.size() >= this.splitCheckSize ) {
                    split( adaptor );
                }

                return true;
            }

            // values is null only after a split, so getChild returns a child here.
            return getChild( x, y ).put( x, y, value, adaptor );
        }

        /**
         * bestDistance is shared by every call of one search and lowered in place, so pruning in a
         * later branch uses the best found anywhere so far. Returns the value that set the current
         * best inside this subtree, or null when nothing in it beat the best passed in; ties keep
         * the value found first.
         */
        public T getNearest( final double x, final double y, final ObjectAdaptor<T> adaptor, final MutableDouble bestDistance ) {
            T closest = null;
            if ( this.values != null ) {
                for ( final T o : this.values ) {
                    final double tmp = getPseudoDistance( x, y, adaptor.getX( o ), adaptor.getY( o ) );
                    if ( tmp < bestDistance.value ) {
                        bestDistance.value = tmp;
                        closest = o;
                    }
                }
            }

            // The quadrant holding the query point is searched first, so the best it yields is
            // already in bestDistance when the siblings are tested.
            final Node<T> bestChild = getChild( x, y );
            if ( bestChild != null ) {
                // Overwriting closest is sound because an inner node's own values loop found
                // nothing; a null from the child means nothing better below.
                closest = bestChild.getNearest( x, y, adaptor, bestDistance );

                // A sibling is searched only if its extent is strictly closer than the best point
                // found so far. Distances are squared throughout.
                if ( ( bestChild != this.northwest ) && ( this.northwest.extent.calcPseudoDistance( x, y ) < bestDistance.value ) ) {
                    final T value = this.northwest.getNearest( x, y, adaptor, bestDistance );
                    if ( value != null ) {
                        closest = value;
                    }
                }
                if ( ( bestChild != this.northeast ) && ( this.northeast.extent.calcPseudoDistance( x, y ) < bestDistance.value ) ) {
                    final T value = this.northeast.getNearest( x, y, adaptor, bestDistance );
                    if ( value != null ) {
                        closest = value;
                    }
                }
                if ( ( bestChild != this.southeast ) && ( this.southeast.extent.calcPseudoDistance( x, y ) < bestDistance.value ) ) {
                    final T value = this.southeast.getNearest( x, y, adaptor, bestDistance );
                    if ( value != null ) {
                        closest = value;
                    }
                }
                if ( ( bestChild != this.southwest ) && ( this.southwest.extent.calcPseudoDistance( x, y ) < bestDistance.value ) ) {
                    final T value = this.southwest.getNearest( x, y, adaptor, bestDistance );
                    if ( value != null ) {
                        closest = value;
                    }
                }
            }

            return closest;
        }

        /**
         * Collects every value whose squared distance is at most maxPseudoDistance, entering a
         * sibling only when its extent is within that limit. Values append to the caller's
         * collection, so each stored duplicate appears.
         */
        void getNearest( final double x, final double y, final ObjectAdaptor<T> adaptor, final double maxPseudoDistance, final Collection<T> values ) {
            double tmp;

            if ( this.values != null ) {
                for ( final T o : this.values ) {
                    tmp = getPseudoDistance( x, y, adaptor.getX( o ), adaptor.getY( o ) );
                    if ( tmp <= maxPseudoDistance ) {
                        values.add( o );
                    }
                }
            }

            // The limit never shrinks here, so visiting the containing child first prunes nothing
            // extra; it only sets the result order.
            final Node<T> bestChild = getChild( x, y );
            if ( bestChild != null ) {
                bestChild.getNearest( x, y, adaptor, maxPseudoDistance, values );

                if ( ( bestChild != this.northwest ) && ( this.northwest.extent.calcPseudoDistance( x, y ) <= maxPseudoDistance ) ) {
                    this.northwest.getNearest( x, y, adaptor, maxPseudoDistance, values );
                }
                if ( ( bestChild != this.northeast ) && ( this.northeast.extent.calcPseudoDistance( x, y ) <= maxPseudoDistance ) ) {
                    this.northeast.getNearest( x, y, adaptor, maxPseudoDistance, values );
                }
                if ( ( bestChild != this.southeast ) && ( this.southeast.extent.calcPseudoDistance( x, y ) <= maxPseudoDistance ) ) {
                    this.southeast.getNearest( x, y, adaptor, maxPseudoDistance, values );
                }
                if ( ( bestChild != this.southwest ) && ( this.southwest.extent.calcPseudoDistance( x, y ) <= maxPseudoDistance ) ) {
                    this.southwest.getNearest( x, y, adaptor, maxPseudoDistance, values );
                }
            }
        }

        /**
         * A strictly closer value empties the list and lowers bestDistance; the equality test then
         * runs on the same value, so it becomes the first of the new tie set. With squared
         * distances 4, 1, 1 for a, b, c the list goes [a], then [b], then [b, c].
         */
        void getAllNearest( final double x, final double y, final ObjectAdaptor<T> adaptor, final MutableDouble bestDistance, final Collection<T> values ) {
            double tmp;

            if ( this.values != null ) {
                for ( final T o : this.values ) {
                    tmp = getPseudoDistance( x, y, adaptor.getX( o ), adaptor.getY( o ) );
                    if ( tmp < bestDistance.value ) {
                        bestDistance.value = tmp;
                        values.clear();
                    }
                    if ( tmp == bestDistance.value ) {
                        values.add( o );
                    }
                }
            }

            final Node<T> bestChild = getChild( x, y );
            if ( bestChild != null ) {
                bestChild.getAllNearest( x, y, adaptor, bestDistance, values );

                // Unlike getNearest, a sibling box at exactly the current best distance is entered,
                // as it may hold a tie.
                if ( ( bestChild != this.northwest ) && ( this.northwest.extent.calcPseudoDistance( x, y ) <= bestDistance.value ) ) {
                    this.northwest.getAllNearest( x, y, adaptor, bestDistance, values );
                }
                if ( ( bestChild != this.northeast ) && ( this.northeast.extent.calcPseudoDistance( x, y ) <= bestDistance.value ) ) {
                    this.northeast.getAllNearest( x, y, adaptor, bestDistance, values );
                }
                if ( ( bestChild != this.southeast ) && ( this.southeast.extent.calcPseudoDistance( x, y ) <= bestDistance.value ) ) {
                    this.southeast.getAllNearest( x, y, adaptor, bestDistance, values );
                }
                if ( ( bestChild != this.southwest ) && ( this.southwest.extent.calcPseudoDistance( x, y ) <= bestDistance.value ) ) {
                    this.southwest.getAllNearest( x, y, adaptor, bestDistance, values );
                }
            }
        }

        /**
         * Squared Euclidean distance; only comparisons are needed, so no root is taken. (0,0) to
         * (3,4) gives 25.
         */
        private double getPseudoDistance( final double x, final double y, final double xx, final double yy ) {
            return ( ( x - xx ) * ( x - xx ) ) + ( ( y - yy ) * ( y - yy ) );
        }

        /**
         * Returns null at a leaf. Points exactly on the centre go north or east: for bounds 0..10,
         * (5, 5) goes northeast and (4.9, 5) northwest. Points outside the bounds get the quadrant
         * on their side of the centre.
         */
        private Node<T> getChild( final double x, final double y ) {
            if ( this.northwest != null ) {
                final double centerX = ( this.bounds.minX + this.bounds.maxX ) / 2d;
                final double centerY = ( this.bounds.minY + this.bounds.maxY ) / 2d;

                if ( x < centerX ) {
                    if ( y < centerY ) {
                        return this.southwest;
                    }

                    return this.northwest;
                }

                if ( y < centerY ) {
                    return this.southeast;
                }

                return this.northeast;
            }

            return null;
        }

        void forEachInRegion( final Rect r, final Visitor<T> visitor, final Thinner thinner ) {
            if ( this.values != null ) {
                // The thinner sees the leaf's fixed bounds, not its widened extent, and its value
                // count.
                final int thinFactor = thinner.getThinningFactor( this.bounds, this.values.size() );

                // Factor 3 with seven values: cnt runs 0, 1, 2 and resets at 3, so positions 0, 3
                // and 6 are visited. A factor of zero or less never equals cnt after the first
                // step, so only the first value is visited.
                int cnt = 0;
                for ( final T t : this.values ) {
                    if ( cnt == thinFactor ) {
                        cnt = 0;
                    }
                    if ( cnt == 0 ) {
                        visitor.visit( t );
                    }
                    cnt++;
                }
            }
            else {
                // Children are chosen by extent, which covers points outside their bounds;
                // intersects counts shared edges, so a region touching an extent only at its
                // border still enters.
                if ( this.northwest.extent.intersects( r ) ) {
                    this.northwest.forEachInRegion( r, visitor, thinner );
                }
                if ( this.northeast.extent.intersects( r ) ) {
                    this.northeast.forEachInRegion( r, visitor, thinner );
                }
                if ( this.southeast.extent.intersects( r ) ) {
                    this.southeast.forEachInRegion( r, visitor, thinner );
                }
                if ( this.southwest.extent.intersects( r ) ) {
                    this.southwest.forEachInRegion( r, visitor, thinner );
                }
            }
        }

        /**
         * Same descent as forEachInRegion, but each leaf value is tested against r: with r
         * spanning x 0..10, a value at x = 10 is skipped. No thinner applies.
         */
        void strictForEachInRegion( final Rect r, final Visitor<T> visitor, final ObjectAdaptor<T> adaptor ) {
            if ( this.values != null ) {
                for ( final T t : this.values ) {
                    final double x = adaptor.getX( t );
                    final double y = adaptor.getY( t );
                    if ( r.contains( x, y ) ) {
                        visitor.visit( t );
                    }
                }
            }
            else {
                if ( this.northwest.extent.intersects( r ) ) {
                    this.northwest.strictForEachInRegion( r, visitor, adaptor );
                }
                if ( this.northeast.extent.intersects( r ) ) {
                    this.northeast.strictForEachInRegion( r, visitor, adaptor );
                }
                if ( this.southeast.extent.intersects( r ) ) {
                    this.southeast.strictForEachInRegion( r, visitor, adaptor );
                }
                if ( this.southwest.extent.intersects( r ) ) {
                    this.southwest.strictForEachInRegion( r, visitor, adaptor );
                }
            }
        }

        /**
         * Measures the spread of the leaf's values first. A split happens only if on some axis the
         * spread fits within the node's size yet exceeds an eighth of it: width 80 and x values
         * from 10 to 25 give 15 > 10, so the node splits.
         */
        private void split( final ObjectAdaptor<T> adaptor ) {
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;

            for ( final T t : this.values ) {
                final double x = adaptor.getX( t );
                final double y = adaptor.getY( t );

                if ( x < minX ) {
                    minX = x;
                }
                if ( y < minY ) {
                    minY = y;
                }
                if ( x > maxX ) {
                    maxX = x;
                }
                if ( y > maxY ) {
                    maxY = y;
                }
            }

            final double diffX = maxX - minX;
            final double diffY = maxY - minY;
            final double width = this.bounds.maxX - this.bounds.minX;
            final double height = this.bounds.maxY - this.bounds.minY;
            // Values bunched in a small patch fail on both axes, e.g. an 80 by 80 node whose x and
            // y values all lie within 5 of each other.
            if ( ( ( diffX <= width ) && ( diffX > ( width / 8 ) ) ) || ( ( diffY <= height ) && ( diffY > ( height / 8 ) ) ) ) {
                final double centerX = ( this.bounds.minX + this.bounds.maxX ) / 2d;
                final double centerY = ( this.bounds.minY + this.bounds.maxY ) / 2d;

                this.northwest = new Node<T>( this.bounds.minX, centerY, centerX, this.bounds.maxY );
                this.northeast = new Node<T>( centerX, centerY, this.bounds.maxX, this.bounds.maxY );
                this.southeast = new Node<T>( centerX, this.bounds.minY, this.bounds.maxX, centerY );
                this.southwest = new Node<T>( this.bounds.minX, this.bounds.minY, centerX, centerY );

                for ( final T t : this.values ) {
                    final double x = adaptor.getX( t );
                    final double y = adaptor.getY( t );
                    // Redistribution uses the children's put, which widens their extents and can
                    // split a child again once it holds 1000 values.
                    getChild( x, y ).put( x, y, t, adaptor );
                }
                // From here on put and the searches go through the children; the extent stays as
                // it was.
                this.values = null;
            }
            else {
                // Defers the next attempt until the leaf holds twice as many values, so a
                // clustered leaf is not rescanned on every put: 1000, then 2000, then 4000.
                this.splitCheckSize *= 2;
            }
        }
    }

    /**
     * Prints the node tree to standard output, one line per node, indented one space per depth.
     */
    void debugDump() {
        debugDump( 0, this.top );
    }

    @SuppressWarnings( "unused" )
    private void debugDump( final int level, final Node<T> n ) {
        if ( n == null ) {
            return;
        }

        for ( int i = 0; i < level; i++ ) {
            System.out.print( " " );
        }
        // Shows the fixed bounds, not the widened extent; leaves add their value count on the same
        // line.
        System.out.print( n.bounds.toString() );

        if ( n.values == null ) {
            System.out.println();
            debugDump( level + 1, n.northwest );
            debugDump( level + 1, n.northeast );
            debugDump( level + 1, n.southeast );
            debugDump( level + 1, n.southwest );
        }
        else {
            System.out.println( "  # entries: " + n.values.size() );
        }
    }

    /**
     * Immutable axis-aligned rectangle used for node bounds, extents and query regions.
     */
    public static class Rect {
        public final double minX, minY;
        public final double maxX, maxY;

        public Rect( final double minX, final double minY, final double maxX, final double maxY ) {
            // Each pair is reordered, so Rect(10, 0, 0, 5) spans x 0..10 and y 0..5.
            this.minX = Math.min( minX, maxX );
            this.minY = Math.min( minY, maxY );
            this.maxX = Math.max( minX, maxX );
            this.maxY = Math.max( minY, maxY );
        }

        public boolean contains( final double x, final double y ) {
            // Half-open, so two adjacent rectangles never both contain a point; the
            // non-short-circuit & gives the same result as && here.
            return ( x >= this.minX ) & ( x < this.maxX ) & ( y >= this.minY ) & ( y < this.maxY );
        }

        /**
         * Closed test: rectangles sharing only an edge or a corner count as intersecting.
         */
        public boolean intersects( final Rect o ) {
            if ( this.maxX < o.minX ) {
                return false;
            }
            if ( this.maxY < o.minY ) {
                return false;
            }
            if ( this.minX > o.maxX ) {
                return false;
            }
            if ( this.minY > o.maxY ) {
                return false;
            }

            return true;
        }

        /**
         * Squared distance from the point to the nearest point of the rectangle, zero on or inside
         * it. For 0..10 by 0..10 and point (13, 14) the gaps to the nearer edges are 3 and 4,
         * giving 25.
         */
        public double calcPseudoDistance( final double x, final double y ) {
            final double distanceX;
            if ( ( this.minX <= x ) && ( x <= this.maxX ) ) {
                distanceX = 0;
            }
            else {
                distanceX = Math.min( Math.abs( this.minX - x ), Math.abs( this.maxX - x ) );
            }

            final double distanceY;
            if ( ( this.minY <= y ) && ( y <= this.maxY ) ) {
                distanceY = 0;
            }
            else {
                distanceY = Math.min( Math.abs( this.minY - y ), Math.abs( this.maxY - y ) );
            }
            return ( distanceX * distanceX ) + ( distanceY * distanceY );
        }

        @Override
        public String toString() {
            return this.minX + "/" + this.minY + " > " + this.maxX + "/" + this.maxY;
        }
    }

    /**
     * Called on every put, remove, split and distance test, so it must give the same coordinates
     * for a value while it is stored.
     */
    public interface ObjectAdaptor<T> {
        double getX( T t );

        double getY( T t );
    }

    /**
     * A <tt>function object</tt> applied to the elements contained in a {@link VisualQuadTree}.
     * <p>
     * To visit all elements, use <tt>VisualQuadTree.forAll(visitor)</tt>; to visit a region,
     * pass it to one of the <tt>forEachInRegion</tt> methods.
     */
    public static interface Visitor<T> {
        /**
         * Applies some operation to the given value.
         * 
         * @param value
         *            the element to process.
         */
        void visit( T value );
    }

    /**
     * Lets every recursive call of one nearest search read and lower the same best squared
     * distance.
     */
    private static class MutableDouble {

        public double value;

        public MutableDouble( final double value ) {
            this.value = value;
        }
    }

    /**
     * A return of n makes a leaf visit every n-th value, starting with its first.
     */
    public static interface Thinner {

        int getThinningFactor( Rect bounds, int elementCount );
    }

    /**
     * Step 1, so every value is visited.
     */
    private static class TakeAllThinner implements Thinner {

        @Override
        public int getThinningFactor( final Rect bounds, final int elementCount ) {
            return 1;
        }
    }
}
