/*
 * Spatial index of int elements whose rectangles come from an ObjectAdaptor, kept as a quadtree of
 * Node and Leaf cells. An insert descends by comparing the element's widened bounds with each
 * cell's center. Bounds that cross a center line stay on that Node, and the rest go to a quadrant
 * Leaf. A full Leaf is first split into a Node that takes over its elements. Nearest queries
 * recurse, searching the quadrant under the query point first and pruning the other cells by box
 * distance against a best distance shared through MutableDouble, while region and full walks use
 * an explicit stack.
 */
package com.welrania.utils.data.areaquadtree;

import com.welrania.utils.collections.IntSet;

import java.util.ArrayDeque;

public class VisualIntAreaQuadTree {

  /**
   * Callback given each element value found by forAll and forEachInRegion; within each Node the
   * cells are popped NW, NE, SE, SW.
   */
  public interface Visitor {

    void visit(int value);
  }

  /**
   * Supplies each element's geometry: getBounds drives placement, removal and strict region
   * checks, calcDistance the nearest queries. Cells are pruned by their box distance, so an
   * element whose calcDistance is below the distance to the cell holding it can be missed.
   */
  public interface ObjectAdaptor {

    Rect getBounds(int value);

    double calcDistance(double x, double y, int value);
  }

  /**
   * The constructor orders each coordinate pair, so min never exceeds max; new Rect(5, 8, 1, 2)
   * gives 1.0/2.0 - 5.0/8.0.
   */
  public static class Rect {

    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;

    public Rect(double minX, double minY, double maxX, double maxY) {
      this.minX = Math.min(minX, maxX);
      this.minY = Math.min(minY, maxY);
      this.maxX = Math.max(minX, maxX);
      this.maxY = Math.max(minY, maxY);
    }

    /**
     * Each axis gives zero when the coordinate is in range, else the gap to the nearer edge, and
     * the result is their Euclidean length. For 0/0 - 10/10 and point 13/14 the gaps are 3 and 4,
     * giving 5.
     */
    public double calcDistance(double x, double y) {
      double distanceX;
      if (minX <= x && x <= maxX) {
        distanceX = 0;
      } else {
        distanceX = Math.min(Math.abs(minX - x), Math.abs(maxX - x));
      }
      double distanceY;
      if (minY <= y && y <= maxY) {
        distanceY = 0;
      } else {
        distanceY = Math.min(Math.abs(minY - y), Math.abs(maxY - y));
      }
      return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * Half-open: min edges belong to the rectangle, max edges do not, so for 0/0 - 10/10 the point
     * 10/5 is outside.
     */
    public boolean contains(double x, double y) {
      return x >= minX && y >= minY && x < maxX && y < maxY;
    }
    
    /**
     * Inclusive on all four edges, unlike contains.
     */
    public boolean containsOrEquals(Rect rect) {
        return rect.minX >= minX && rect.minY >= minY && rect.maxX <= maxX && rect.maxY <= maxY;
    }

    /**
     * A rectangle with zero width or height overlaps nothing, and touching edges do not count as
     * overlap.
     */
    public boolean intersects(Rect other) {
      if (maxX - minX <= 0 || maxY - minY <= 0) {
        return false;
      }
      return other.maxX > minX && other.maxY > minY && other.minX < maxX && other.minY < maxY;
    }

    /**
     * Same test against a cell's box; the region walk pushes only cells that pass it.
     */
    boolean intersects(INode other) {
      if (maxX - minX <= 0 || maxY - minY <= 0) {
        return false;
      }
      return other.maxX > minX && other.maxY > minY && other.minX < maxX && other.minY < maxY;
    }

    // Gives bounds without extent in x or y a tiny extent
    private Rect fix() {
      boolean fixX = minX == maxX;
      boolean fixY = minY == maxY;
      if (!(fixX || fixY)) {
        return this;
      }
      // The added width is one part in 1e12 of |minX| with a floor of 1e-12: minX 5000 gives 5e-9,
      // minX 0 gives 1e-12. put, doSplit and remove all route by these widened bounds.
      double diffX = Math.abs(minX) / 1e12;
      if (diffX < 1e-12) {
        diffX = 1e-12;
      }
      double diffY = Math.abs(minY) / 1e12;
      if (diffY < 1e-12) {
        diffY = 1e-12;
      }
      return new Rect(minX, minY, fixX ? minX + diffX : maxX, fixY ? minY + diffY : maxY);
    }

    @Override
    public String toString() {
      return minX + "/" + minY + " - " + maxX + "/" + maxY;
    }
  }

  /**
   * Shared cell state: the ordered box and the ids stored directly at this cell, held in a set
   * that is created lazily, so an empty cell has null.
   */
  abstract static class INode {

    /**
     * The CHILD_ constants double as the loop indices 0 to 3 in the Node queries.
     */
    protected static final int NO_CHILD = -1;
    protected static final int CHILD_NW = 0;
    protected static final int CHILD_NE = 1;
    protected static final int CHILD_SE = 2;
    protected static final int CHILD_SW = 3;
    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;
    protected IntArraySet objects = null;

    public INode(double minX, double minY, double maxX, double maxY) {
      this.minX = Math.min(minX, maxX);
      this.minY = Math.min(minY, maxY);
      this.maxX = Math.max(minX, maxX);
      this.maxY = Math.max(minY, maxY);
    }

    abstract void put(int value, Rect rect, ObjectAdaptor objectAdaptor, int splitSize);

    abstract int getNearest(double x, double y, ObjectAdaptor objectAdaptor,
      MutableDouble bestDistance);

    abstract void getNearest(double x, double y, ObjectAdaptor objectAdaptor, double maxDistance,
      IntSet values);
    
    abstract void getAllNearest(double x, double y, ObjectAdaptor objectAdaptor,
      MutableDouble bestDistance, IntSet values);
    
    /**
     * Points on a center line go east or north. The four tests cover every non-NaN pair, so
     * NO_CHILD comes only from a NaN coordinate or center.
     */
    protected final int getChildPosition(double x, double y) {
      double centerX = (minX + maxX) / 2;
      double centerY = (minY + maxY) / 2;
      if (x < centerX && y >= centerY) { // NW
        return CHILD_NW;
      }
      if (x >= centerX && y >= centerY) { // NE
        return CHILD_NE;
      }
      if (x >= centerX && y < centerY) { // SE
        return CHILD_SE;
      }
      if (x < centerX && y < centerY) { // SW
        return CHILD_SW;
      }
      return NO_CHILD;
    }

    /**
     * West needs maxX strictly below the center and east needs minX at or above it. With center
     * 50/50, 10/60 - 20/70 is NW, while 40/60 - 60/70 gives NO_CHILD and stays on this cell.
     * Bounds outside the cell are still sorted by the center, so they land in an outer quadrant.
     */
    protected final int getChildPosition(Rect bounds) {
      double centerX = (minX + maxX) / 2;
      double centerY = (minY + maxY) / 2;
      if (bounds.maxX < centerX && bounds.minY >= centerY) { // NW
        return CHILD_NW;
      }
      if (bounds.minX >= centerX && bounds.minY >= centerY) { // NE
        return CHILD_NE;
      }
      if (bounds.minX >= centerX && bounds.maxY < centerY) { // SE
        return CHILD_SE;
      }
      if (bounds.maxX < centerX && bounds.maxY < centerY) { // SW
        return CHILD_SW;
      }
      return NO_CHILD;
    }

    /**
     * Same point-to-box distance as Rect.calcDistance, used to skip cells that cannot hold a
     * closer element.
     */
    protected final double calcDistance(double x, double y) {
      double distanceX;
      if (minX <= x && x <= maxX) {
        distanceX = 0;
      } else {
        distanceX = Math.min(Math.abs(minX - x), Math.abs(maxX - x));
      }
      double distanceY;
      if (minY <= y && y <= maxY) {
        distanceY = 0;
      } else {
        distanceY = Math.min(Math.abs(minY - y), Math.abs(maxY - y));
      }
      return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

  }

  /**
   * Inner cell that starts with four empty Leaf children and keeps on itself the elements whose
   * bounds cross its center lines.
   */
  private static class Node extends INode {

    private INode childNW = null;
    private INode childNE = null;
    private INode childSE = null;
    private INode childSW = null;

    public Node(double minX, double minY, double maxX, double maxY) {
      super(minX, minY, maxX, maxY);
      // The center is taken from the raw arguments; their sum is the same whatever order they came
      // in.
      double centerX = (minX + maxX) / 2;
      double centerY = (minY + maxY) / 2;
      childNW = new Leaf(this.minX, centerY, centerX, this.maxY); // NW
      childNE = new Leaf(centerX, centerY, this.maxX, this.maxY); // NE
      childSE = new Leaf(centerX, this.minY, this.maxX, centerY); // SE
      childSW = new Leaf(this.minX, this.minY, centerX, centerY); // SW
    }

    @Override
    public void put(int o, Rect bounds, ObjectAdaptor objectAdaptor, int splitSize) {
      // Descends iteratively. A Leaf below splitSize takes the element. A full Leaf is replaced in
      // place by a split Node and the loop goes on from it, so the element is placed on a later
      // pass and may cause further splits. With splitSize 4, a fifth element aimed at a full Leaf
      // first splits it.
      Node node = this;
      while (true) {
        int pos = node.getChildPosition(bounds);
        if (pos == NO_CHILD) {
          if (node.objects == null) {
            node.objects = new IntArraySet();
          }
          node.objects.add(o);
          return;
        } else {
          INode child = node.child(pos);
          if (child instanceof Leaf) {
            if (child.objects == null || child.objects.size() < splitSize) {
              if (child.objects == null) {
                child.objects = new IntArraySet();
              }
              child.objects.add(o);
              return;
            }
            Node newNode = Node.doSplit((Leaf) child, splitSize, objectAdaptor);
            node.replaceChild(pos, newNode);
            node = newNode;
          } else {
            node = (Node) child;
          }
        }
      }
    }

    @Override
    public int getNearest(double x, double y, ObjectAdaptor objectAdaptor,
      MutableDouble bestDistance) {
      // Returns the closest element here that beats bestDistance, or -1 if none does. bestDistance
      // is lowered as better elements turn up, which prunes later cells harder. The strict < keeps
      // the first of equally distant elements, and -1 cannot be told apart from an element with
      // value -1.
      int closest = -1;

      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp < bestDistance.value) {
            bestDistance.value = tmp;
            closest = o;
          }
        }
      }

      // The quadrant under the point is searched first; each other quadrant is entered only if its
      // box is closer than the best so far.
      int childNo = getChildPosition(x, y);
      if (childNo != NO_CHILD) {
        int tmp = child(childNo).getNearest(x, y, objectAdaptor, bestDistance);
        if (tmp != -1) {
          closest = tmp;
        }
        for (int c = 0; c < 4; c++) {
          if (c == childNo) {
            continue;
          }
          INode child = child(c);
          if (child.calcDistance(x, y) < bestDistance.value) {
            tmp = child.getNearest(x, y, objectAdaptor, bestDistance);
            if (tmp != -1) {
              closest = tmp;
            }
          }
        }
      }
      return closest;
    }

    @Override
    public void getNearest(double x, double y, ObjectAdaptor objectAdaptor, double maxDistance,
      IntSet values) {

      // Adds every element within maxDistance, inclusive. The bound never changes here, so the
      // child order affects only the order in which values are added.
      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp <= maxDistance) {
            values.add(o);
          }
        }
      }

      int childNo = getChildPosition(x, y);
      if (childNo != NO_CHILD) {
        child(childNo).getNearest(x, y, objectAdaptor, maxDistance, values);
        for (int c = 0; c < 4; c++) {
          if (c == childNo) {
            continue;
          }
          INode child = child(c);
          if (child.calcDistance(x, y) <= maxDistance) {
            child.getNearest(x, y, objectAdaptor, maxDistance, values);
          }
        }
      }
    }

    @Override
    void getAllNearest(double x, double y, ObjectAdaptor objectAdaptor, MutableDouble bestDistance, IntSet values) {
      // Collects every element tied at the minimum distance. A strictly closer element clears
      // values and lowers bestDistance, then the equality test adds it; distances 3, 2, 2 give
      // {a}, {b}, {b, c}.
      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp < bestDistance.value) {
            bestDistance.value = tmp;
            values.clear();
          }
          if (tmp == bestDistance.value) {
            values.add(o);
          }
        }
      }
      
      int best = getChildPosition(x, y);
      if (best != -1) {
        INode bestChild = child(best);
        bestChild.getAllNearest(x, y, objectAdaptor, bestDistance, values);
        // Siblings are entered with <= so a cell exactly at the best distance can still add ties.
        if (bestChild != childNW && childNW.calcDistance(x, y) <= bestDistance.value) {
          childNW.getAllNearest(x, y, objectAdaptor, bestDistance, values);
        }
        if (bestChild != childNE&& childNE.calcDistance(x, y) <= bestDistance.value) {
          childNE.getAllNearest(x, y, objectAdaptor, bestDistance, values);
        }
        if (bestChild != childSE && childSE.calcDistance(x, y) <= bestDistance.value) {
          childSE.getAllNearest(x, y, objectAdaptor, bestDistance, values);
        }
        if (bestChild != childSW && childSW.calcDistance(x, y) <= bestDistance.value) {
          childSW.getAllNearest(x, y, objectAdaptor, bestDistance, values);
        }
      }
    }
    
    void forEachInRegionIteratively(Rect region, Visitor visitor, ObjectAdaptor objectAdaptor) {
      // Depth-first walk with an explicit stack. With a null adaptor every element of each
      // overlapping cell is visited, even ones outside the region. With an adaptor, all four
      // corners must pass the half-open contains, so an element ending exactly on the region's max
      // edge is left out.
      ArrayDeque<INode> stack = new ArrayDeque<>(500);
      
      // A region with zero width or height, or missing the root's box, visits nothing.
      if (region.intersects(this) ) {
        stack.push(this);
      }
      
      while (!stack.isEmpty()) {
        INode node = stack.pop();
        if (node.objects != null) {
          IntArraySet.IntSetIterator iter = node.objects.iterator();
          while (iter.hasNext()) {
            int a = iter.next();
            if (objectAdaptor != null) {
              Rect bounds = objectAdaptor.getBounds(a);
              if (region.contains(bounds.minX, bounds.minY) &&
                  region.contains(bounds.minX, bounds.maxY) &&
                  region.contains(bounds.maxX, bounds.minY) &&
                  region.contains(bounds.maxX, bounds.maxY)) {
                visitor.visit(a);
              }
            } else {
              visitor.visit(a);
            }
          }
        }
        
        if (node instanceof Node) {
          Node n = (Node) node;
          // Pushed SW, SE, NE, NW so that NW is popped first.
          if (region.intersects(n.childSW)) {
            stack.push(n.childSW);
          }
          if (region.intersects(n.childSE)) {
            stack.push(n.childSE);
          }
          if (region.intersects(n.childNE)) {
            stack.push(n.childNE);
          }
          if (region.intersects(n.childNW)) {
            stack.push(n.childNW);
          }
        }
      }
    }

    /**
     * Visits every stored element with no geometry test, in the same cell order as the region
     * walk.
     */
    void forAll(Visitor visitor) {
      ArrayDeque<INode> stack = new ArrayDeque<>(100);
      
      stack.push(this);
      
      while (!stack.isEmpty()) {
        INode node = stack.pop();
        if (node.objects != null) {
          IntArraySet.IntSetIterator iter = node.objects.iterator();
          while (iter.hasNext()) {
            int a = iter.next();
            visitor.visit(a);
          }
        }
        
        if (node instanceof Node) {
          Node n = (Node) node;
          stack.push(n.childSW);
          stack.push(n.childSE);
          stack.push(n.childNE);
          stack.push(n.childNW);
        }
      }
    }

    /**
     * Builds a Node over the leaf's box and moves each element to a new child Leaf or onto the
     * Node, using the same widened bounds as put. No child is split here even if it receives every
     * element; that waits for the next insert that reaches it.
     */
    private static Node doSplit(Leaf leaf, int splitSize, ObjectAdaptor objectAdaptor) {
      Node node = new Node(leaf.minX, leaf.minY, leaf.maxX, leaf.maxY);

      IntArraySet.IntSetIterator iter = leaf.objects.iterator();
      while (iter.hasNext()) {
        int o = iter.next();
        Rect bounds = objectAdaptor.getBounds(o).fix();

        int pos = node.getChildPosition(bounds);
        if (pos == NO_CHILD) {
          if (node.objects == null) {
            node.objects = new IntArraySet();
          }
          node.objects.add(o);
        } else {
          INode child = node.child(pos);
          if (child.objects == null) {
            child.objects = new IntArraySet();
          }
          child.objects.add(o);
        }
      }
      return node;
    }

    /**
     * Any index other than the four CHILD_ values, NO_CHILD included, yields null.
     */
    private INode child(int childIndex) {
      if (childIndex == CHILD_NW) {
        return childNW;
      }
      if (childIndex == CHILD_NE) {
        return childNE;
      }
      if (childIndex == CHILD_SE) {
        return childSE;
      }
      if (childIndex == CHILD_SW) {
        return childSW;
      }
      return null;
    }

    /**
     * put uses this to swap a split Leaf for its new Node.
     */
    private void replaceChild(int childIndex, INode child) {
      if (childIndex == CHILD_NW) {
        childNW = child;
      }
      if (childIndex == CHILD_NE) {
        childNE = child;
      }
      if (childIndex == CHILD_SE) {
        childSE = child;
      }
      if (childIndex == CHILD_SW) {
        childSW = child;
      }
    }
  }

  private static class Leaf extends INode {

    public Leaf(double minX, double minY, double maxX, double maxY) {
      super(minX, minY, maxX, maxY);
    }

    @Override
    public void put(int o, Rect bounds, ObjectAdaptor objectAdaptor, int splitSize) {
      Leaf node = this;
      while (true) {
        if (node.objects == null || node.objects.size() < splitSize) { // All objects here
          if (node.objects == null) {
            node.objects = new IntArraySet();
          }
          node.objects.add(o);
          return;
        }
      }
    }

    @Override
    public int getNearest(double x, double y, ObjectAdaptor objectAdaptor,
      MutableDouble bestDistance) {
      int closest = -1;

      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp < bestDistance.value) {
            bestDistance.value = tmp;
            closest = o;
          }
        }
      }

      return closest;
    }

    @Override
    public void getNearest(double x, double y, ObjectAdaptor objectAdaptor, double maxDistance,
      IntSet values) {
      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp <= maxDistance) {
            values.add(o);
          }
        }
      }
    }

    @Override
    void getAllNearest(double x, double y, ObjectAdaptor objectAdaptor, MutableDouble bestDistance, IntSet values) {
      if (objects != null) {
        IntArraySet.IntSetIterator iter = objects.iterator();
        while (iter.hasNext()) {
          int o = iter.next();
          double tmp = objectAdaptor.calcDistance(x, y, o);
          if (tmp < bestDistance.value) {
            bestDistance.value = tmp;
            values.clear();
          }
          if (tmp == bestDistance.value) {
            values.add(o);
          }
        }
      }
    }
  }

  /**
   * Lets the recursive searches share and lower one best distance across calls.
   */
  private static class MutableDouble {

    public double value;

    public MutableDouble(double value) {
      this.value = value;
    }
  }
  /**
   * The root is a Node, so every query starts with four quadrants plus the root's own
   * center-crossing elements.
   */
  private final Node top;
  private final ObjectAdaptor adaptor;
  /**
   * How many elements a Leaf holds before the next insert routed into it splits it.
   */
  private final int splitSize;

  /**
   * The box sets the root's centers only; elements outside it are still accepted and go to outer
   * quadrants.
   */
  public VisualIntAreaQuadTree(double minX, double minY, double maxX, double maxY,
    ObjectAdaptor adaptor, int splitSize) {
    this.adaptor = adaptor;
    top = new Node(minX, minY, maxX, maxY);
    this.splitSize = splitSize;
  }

  public void put(int element) {
    Rect bounds = adaptor.getBounds(element).fix();
    top.put(element, bounds, adaptor, splitSize);
  }
  
  public int getNearest(double x, double y) {
    // Starting from infinity lets the first element seen win; an empty tree returns -1.
    return top.getNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY));
  }

  public IntSet getNearest(double x, double y, double maxDistance) {
    IntSet values = new IntSet();
    top.getNearest(x, y, adaptor, maxDistance, values);
    return values; 
  }

  public IntSet getAllNearest(double x, double y) {
    IntSet values = new IntSet();
    top.getAllNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY), values);
    return values; 
  }
  
  public boolean remove(int t) {
    // Follows the placement path of the element's current bounds and removes it from the cell
    // where that path stops. If getBounds now differs from what it gave at put, this can look in
    // another cell and return false. Nodes are never merged back into leaves.
    INode node = top;
    Rect bounds = adaptor.getBounds(t).fix();
    int childIdx;
    while (node != null) {
      childIdx = node.getChildPosition(bounds);
      if (childIdx == INode.NO_CHILD || node instanceof Leaf) {
        return node.objects != null && node.objects.remove(t);
      }
      else {
        node = ((Node)node).child(childIdx);
      }
    }
    return false;
  }
  
  public IntSet getCandidates(double x, double y) {
    // Gathers the elements stored on each cell along the path from the root to the Leaf under the
    // point, with no check of their own bounds. A NaN coordinate ends the walk after the root,
    // since child returns null.
    IntSet candidates = new IntSet();
    INode node = top;
    while (node != null) {
      if (node.objects != null) {
        candidates.addAll(node.objects.toArray());
      }
      if (node instanceof Node) {
        node = ((Node)node).child(node.getChildPosition(x, y));
      }
      else {
        node = null;
      }
    }
    return candidates; 
  }
  
  public void forAll(Visitor visitor) {
    top.forAll(visitor);
  }

  public void forEachInRegion(double  minX, double minY, double maxX, double maxY, Visitor visitor) {
    // Loose walk: with no adaptor, every element of each overlapping cell is visited.
    top.forEachInRegionIteratively(new Rect(minX, minY, maxX, maxY), visitor, null);
  }

  public void forEachInRegion(double minX, double minY, double maxX, double maxY, Visitor visitor, boolean strict) {
    // strict true passes the adaptor, so each element's unwidened bounds must lie inside the
    // region; false behaves like the overload above.
    ObjectAdaptor adaptor = strict ? this.adaptor : null;
    top.forEachInRegionIteratively(new Rect(minX, minY, maxX, maxY), visitor, adaptor);
  }
}
