/*
 * Stores objects with rectangular bounds in a quadtree over a fixed area and answers
 * nearest-object and region queries. Each Node keeps the objects that fit in none of its four
 * quadrants and splits only when needed, pushing down objects that fit wholly in one quadrant. An
 * ObjectAdaptor supplies each object's bounds, which are copied into an AreaObject on insert, and
 * its distance to a point, which drives the nearest searches. Nearest queries pass one
 * MutableDouble through the recursion so the best distance found so far can prune whole subtrees,
 * while region and full traversals hand each match to a Visitor.
 */
package com.welrania.utils.data.areaquadtree;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AreaQuadTree<T>
{
   /**
    * Root node covering the constructor's area; placement only compares object bounds with node
    * centers, so the area shapes the split grid rather than rejecting objects outside it.
    */
   private final Node<AreaObject<T>, T> top;

   private final ObjectAdaptor<T> adaptor;

   /**
    * @param minX the minimum x of the area the tree should contain
    * @param minY the minimum y of the area the tree should contain
    * @param maxX the maximum x of the area the tree should contain
    * @param maxY the maximum y of the area the tree should contain
    * @param adaptor provides bounds and distances of the stored elements
    */
   public AreaQuadTree(double minX, double minY, double maxX, double maxY, ObjectAdaptor<T> adaptor)
   {
      this.adaptor = adaptor;
      this.top = new Node<AreaObject<T>, T>(minX, minY, maxX, maxY);
   }

   public void put(T t)
   {
      // Bounds are fixed before wrapping so a zero-width or zero-height object still has positive
      // extent for the strict intersects checks; region queries later use these copied bounds, not
      // the adaptor.
      this.top.put(new AreaObject<T>(adaptor.getBounds(t).fix(), t), adaptor);
   }

   public T getNearest(double x, double y)
   {
      // Starting at positive infinity lets the first finite distance become the bound; null comes
      // back only when no object gives a smaller distance, as with an empty tree.
      AreaObject<T> ao = this.top.getNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY));
      if (ao == null)
      {
         return null;
      }

      return ao.getObject();
   }

    public Collection<T> getAllNearest(double x, double y)
    {
        List<T> values = new ArrayList<>();
        // Collects every object tied at the minimum distance; the list is emptied whenever a
        // strictly closer object turns up, so an empty tree yields an empty list.
        this.top.getAllNearest(x, y, adaptor, new MutableDouble(Double.POSITIVE_INFINITY), values);
        return values;
    }

    public void forAll(Visitor<T> visitor)
   {
      this.top.forAll(visitor);
   }

   public void forEachInRegion(double minX, double minY, double maxX, double maxY, Visitor<T> visitor)
   {
      // Overlap tests are strict, so objects that only touch the region's edge are skipped, and a
      // region with zero width or height visits nothing.
      this.top.forEachInRegionIteratively(new Rect(minX, minY, maxX, maxY), visitor);
   }

   /**
    * Same visits in the same order as forEachInRegion, but recursive, so call depth follows tree
    * depth.
    */
   void forEachInRegionRecursively(double minX, double minY, double maxX, double maxY, Visitor<T> visitor)
   {
      this.top.forEachInRegion(new Rect(minX, minY, maxX, maxY), visitor);
   }

   private static class Node<A extends AreaObject<T>, T>
   {
      /**
       * Quadrant indexes match the order in which split fills childs: NW, NE, SE, SW.
       */
      private static final int NO_CHILD = -1;

      private final static int CHILD_NW = 0;

      private final static int CHILD_NE = 1;

      private final static int CHILD_SE = 2;

      private final static int CHILD_SW = 3;

      public final double minX;

      public final double minY;

      public final double maxX;

      public final double maxY;

      /**
       * Objects that fit no single quadrant; before the first split this can also hold the first
       * object placed here.
       */
      private final ArrayList<A> objects = new ArrayList<A>(3);

      /**
       * Null until split; afterwards always four nodes indexed by the CHILD_ constants.
       */
      private Node<A, T>[] childs = null;

      /**
       * Corners are normalized, so min is never above max whichever order they arrive in.
       */
      public Node(double minX, double minY, double maxX, double maxY)
      {
         this.minX = Math.min(minX, maxX);
         this.minY = Math.min(minY, maxY);
         this.maxX = Math.max(minX, maxX);
         this.maxY = Math.max(minY, maxY);
      }

      public void put(A t, ObjectAdaptor<T> adaptor)
      {
         // An empty leaf takes its first object without classifying it, so a node splits only once
         // a second object fits a quadrant.
         if (this.childs == null && this.objects.isEmpty())
         {
            this.objects.add(t);
            return;
         }

         // Example: a node spanning 0..100 has center 50; bounds (10,60)-(20,70) have maxX < 50
         // and minY >= 50, so NW, while (40,40)-(60,60) crosses both center lines and stays here.
         int pos = getChildPosition(t);
         if (pos == Node.NO_CHILD)
         {
            this.objects.add(t);
            return;
         }

         if (this.childs == null)
         {
            // Splitting also redistributes the objects already held here, so the four children
            // exist before t goes down.
            split(adaptor);
         }

         this.childs[pos].put(t, adaptor);
      }

      /**
       * bestDistance is shared across the whole recursion and only shrinks; a call returns
       * non-null only if it found something strictly closer than the bound on entry, so a later
       * non-null result always beats an earlier one.
       */
      public A getNearest(double x, double y, ObjectAdaptor<T> adaptor, MutableDouble bestDistance)
      {
         A closest = null;
         for (A ao : this.objects)
         {
            double tmp = adaptor.calcDistance(x, y, ao.getObject());
            if (tmp < bestDistance.value)
            {
               bestDistance.value = tmp;
               closest = ao;
            }
         }

         if (this.childs != null)
         {
            // The child that contains the point is searched first, since it tends to lower
            // bestDistance and lets the box check below skip siblings.
            int childNo = getChildPosition(x, y);
            if (childNo != Node.NO_CHILD)
            {
               A tmp = childs[childNo].getNearest(x, y, adaptor, bestDistance);
               if (tmp != null)
               {
                  closest = tmp;
               }

               for (int c = 0; c < 4; c++)
               {
                  if (c != childNo)
                  {
                     Node<A, T> child = childs[c];
                     // A sibling is skipped when even the nearest edge of its box is no closer
                     // than the best found so far.
                     if (child.calcDistance(x, y) < bestDistance.value)
                     {
                        tmp = child.getNearest(x, y, adaptor, bestDistance);
                        if (tmp != null)
                        {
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
       * Same traversal as getNearest, but ties are kept: a strictly smaller distance clears
       * values, and an equal one appends.
       */
      void getAllNearest(double x, double y, ObjectAdaptor<T> adaptor, MutableDouble bestDistance, Collection<T> values)
      {
         if (objects != null)
         {
            Iterator<A> iter = objects.iterator();
            while (iter.hasNext())
            {
               A o = iter.next();

               double tmp = adaptor.calcDistance(x, y, o.getObject());
               if (tmp < bestDistance.value)
               {
                  bestDistance.value = tmp;
                  values.clear();
               }
               // Runs after the update above, so a new minimum both clears the list and is then
               // added here.
               if (tmp == bestDistance.value)
               {
                  values.add(o.getObject());
               }
            }
         }

         if (this.childs != null)
         {
            int best = getChildPosition(x, y);
            if (best != NO_CHILD)
            {
               Node<A, T> bestNode = childs[best];
               bestNode.getAllNearest(x, y, adaptor, bestDistance, values);
               for (Node<A, T> child : childs)
               {
                  if (bestNode != child)
                  {
                     // Uses <= rather than < so a sibling whose box lies exactly at the best
                     // distance can still add tied objects.
                     if (child.calcDistance(x, y) <= bestDistance.value)
                     {
                        child.getAllNearest(x, y, adaptor, bestDistance, values);
                     }
                  }
               }

            }
         }
      }

      void forEachInRegion(Rect region, Visitor<T> visitor)
      {
         // Prunes the whole subtree when the region misses this node's box.
         if (!region.intersects(this))
         {
            return;
         }

         for (A a : this.objects)
         {
            if (region.intersects(a))
            {
               visitor.visit(a.getObject());
            }
         }

         if (this.childs != null)
         {
            for (Node<A, T> n : this.childs)
            {
               n.forEachInRegion(region, visitor);
            }
         }
      }

      /**
       * Children are pushed in reverse (SW, SE, NE, NW) so NW pops first, which gives the same
       * preorder as forEachInRegion without recursion; each child is tested before it is pushed.
       */
      void forEachInRegionIteratively(Rect region, Visitor<T> visitor)
      {
         ArrayDeque<Node<A, T>> stack = new ArrayDeque<Node<A, T>>(500);
         // Check root node
         if (region.intersects(this))
         {
            stack.push(this);
         }

         while (!stack.isEmpty())
         {
            Node<A, T> node = stack.pop();
            for (A a : node.objects)
            {
               if (region.intersects(a))
               {
                  visitor.visit(a.getObject());
               }
            }

            if (node.childs != null)
            {
               if (region.intersects(node.childs[CHILD_SW]))
               {
                  stack.push(node.childs[CHILD_SW]);
               }
               if (region.intersects(node.childs[CHILD_SE]))
               {
                  stack.push(node.childs[CHILD_SE]);
               }
               if (region.intersects(node.childs[CHILD_NE]))
               {
                  stack.push(node.childs[CHILD_NE]);
               }
               if (region.intersects(node.childs[CHILD_NW]))
               {
                  stack.push(node.childs[CHILD_NW]);
               }
            }
         }

      }

      void forAll(Visitor<T> visitor)
      {
         // Walks every node with an explicit stack in the same NW, NE, SE, SW preorder, with no
         // region test.
         ArrayDeque<Node<A, T>> stack = new ArrayDeque<Node<A, T>>(500);
         stack.push(this);

         while (!stack.isEmpty())
         {
            Node<A, T> node = stack.pop();
            for (A a : node.objects)
            {
               visitor.visit(a.getObject());
            }

            if (node.childs != null)
            {
               stack.push(node.childs[CHILD_SW]);
               stack.push(node.childs[CHILD_SE]);
               stack.push(node.childs[CHILD_NE]);
               stack.push(node.childs[CHILD_NW]);
            }
         }
      }

      /**
       * Children are built around the center: NW takes the left half and the upper half (y at or
       * above center), matching the CHILD_ indexes.
       */
      private void split(ObjectAdaptor<T> adaptor)
      {
         double centerX = (this.minX + this.maxX) / 2;
         double centerY = (this.minY + this.maxY) / 2;

         this.childs = new Node[] { new Node<A, T>(this.minX, centerY, centerX, this.maxY),
                 new Node<A, T>(centerX, centerY, this.maxX, this.maxY),
                 new Node<A, T>(centerX, this.minY, this.maxX, centerY),
                 new Node<A, T>(this.minX, this.minY, centerX, centerY) };

         List<A> keep = new ArrayList<A>(this.objects.size() / 2);

         // Each object that fits a quadrant goes through the child's put, which may store it
         // directly or split the child further; straddlers are kept here.
         for (A ao : this.objects)
         {
            int pos = getChildPosition(ao);
            if (pos == Node.NO_CHILD)
            {
               keep.add(ao);
            }
            else
            {
               this.childs[pos].put(ao, adaptor);
            }
         }

         this.objects.clear();
         this.objects.ensureCapacity(keep.size() + 5);
         this.objects.addAll(keep);
      }

      /**
       * An object goes left only if maxX < centerX and right only if minX >= centerX, so one whose
       * maxX lies exactly on the center line stays in this node.
       */
      private int getChildPosition(AreaObject<T> ao)
      {
         double centerX = (this.minX + this.maxX) / 2;
         double centerY = (this.minY + this.maxY) / 2;

         if (ao.maxX < centerX && ao.minY >= centerY)
         {
            return Node.CHILD_NW;
         }
         else if (ao.minX >= centerX && ao.minY >= centerY)
         {
            return Node.CHILD_NE;
         }
         else if (ao.minX >= centerX && ao.maxY < centerY)
         {
            return Node.CHILD_SE;
         }
         else if (ao.maxX < centerX && ao.maxY < centerY)
         {
            return Node.CHILD_SW;
         }
         else
         {
            return Node.NO_CHILD;
         }
      }

      /**
       * Same center lines with the high side inclusive, so a point on a center line belongs to the
       * right or upper quadrant; NO_CHILD is reached only when both comparisons fail, as with NaN.
       */
      private int getChildPosition(double x, double y)
      {
         // Center of node
         double centerX = (minX + maxX) / 2;
         double centerY = (minY + maxY) / 2;

         if (x < centerX && y >= centerY)
         {
            return Node.CHILD_NW;
         }
         else if (x >= centerX && y >= centerY)
         {
            return Node.CHILD_NE;
         }
         else if (x >= centerX && y < centerY)
         {
            return Node.CHILD_SE;
         }
         else if (x < centerX && y < centerY)
         {
            return Node.CHILD_SW;
         }
         else
         {
            return Node.NO_CHILD;
         }
      }

      /**
       * Euclidean distance from the point to the nearest part of the box, 0 inside. Example: box
       * 0..10 by 0..10 and point (13,14) give dx 3 and dy 4, so 5.
       */
      double calcDistance(double x, double y)
      {
         double distanceX;
         if (this.minX <= x && x <= this.maxX)
         {
            distanceX = 0.0;
         }
         else
         {
            distanceX = Math.min(Math.abs(this.minX - x), Math.abs(this.maxX - x));
         }

         double distanceY;
         if (this.minY <= y && y <= this.maxY)
         {
            distanceY = 0.0;
         }
         else
         {
            distanceY = Math.min(Math.abs(this.minY - y), Math.abs(this.maxY - y));
         }

         return Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
      }
   }

   public static interface ObjectAdaptor<T>
   {
      /**
       * Read once in put; the result is fixed and copied into an AreaObject there.
       */
      public Rect getBounds(T object);

      /**
       * Nearest searches prune by Node.calcDistance to node boxes, so this must not report an
       * object closer than the box that holds it.
       */
      public double calcDistance(double x, double y, T object);
   }

   /**
    * Pairs an object with the fixed bounds it had at insert; region checks and quadrant placement
    * use these copies.
    */
   private static class AreaObject<T>
   {
      final double minX;

      final double minY;

      final double maxX;

      final double maxY;

      private final T object;

      public AreaObject(Rect rect, T object)
      {
         this.minX = rect.minX;
         this.minY = rect.minY;
         this.maxX = rect.maxX;
         this.maxY = rect.maxY;
         this.object = object;
      }

      public T getObject()
      {
         return object;
      }
   }

   /**
    * Lets Rects be stored directly, using each Rect as its own bounds and its box distance as the
    * distance.
    */
   public static class RectAdaptor implements ObjectAdaptor<Rect>
   {
      public Rect getBounds(Rect object)
      {
         return object;
      }

      public double calcDistance(double x, double y, Rect object)
      {
         return object.calcDistance(x, y);
      }
   }

   public static interface Visitor<T>
   {
      public void visit(T object);
   }

   /**
    * Mutable holder so the recursive nearest searches share and lower a single best distance.
    */
   private static class MutableDouble
   {
      public double value;

      public MutableDouble(double value)
      {
         this.value = value;
      }
   }

   /**
    * Immutable rectangle whose constructor normalizes corners the same way Node does.
    */
   public static class Rect implements Serializable
   {
      private static final long serialVersionUID = 1L;

      public final double minX;

      public final double minY;

      public final double maxX;

      public final double maxY;

      public Rect(double minX, double minY, double maxX, double maxY)
      {
         this.minX = Math.min(minX, maxX);
         this.minY = Math.min(minY, maxY);
         this.maxX = Math.max(minX, maxX);
         this.maxY = Math.max(minY, maxY);
      }

      public double calcDistance(double x, double y)
      {
         double distanceX;
         if (this.minX <= x && x <= this.maxX)
         {
            distanceX = 0.0;
         }
         else
         {
            distanceX = Math.min(Math.abs(this.minX - x), Math.abs(this.maxX - x));
         }

         double distanceY;
         if (this.minY <= y && y <= this.maxY)
         {
            distanceY = 0.0;
         }
         else
         {
            distanceY = Math.min(Math.abs(this.minY - y), Math.abs(this.maxY - y));
         }

         return Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
      }

      public boolean contains(double x, double y)
      {
         // Half-open: the min edges count as inside, the max edges do not.
         return x >= this.minX && y >= this.minY && x < this.maxX && y < this.maxY;
      }

      public boolean containsOrEquals(Rect rect)
      {
         // Inclusive on all sides, so a rect contains itself.
         return rect.minX >= this.minX && rect.minY >= this.minY && rect.maxX <= this.maxX && rect.maxY <= this.maxY;
      }

      public boolean intersects(Rect other)
      {
         // A zero-width or zero-height rect intersects nothing, and the strict comparisons mean
         // sharing only an edge does not count.
         if (this.maxX - this.minX <= 0 || this.maxY - this.minY <= 0)
         {
            return false;
         }

         return other.maxX > this.minX && other.maxY > this.minY && other.minX < this.maxX && other.minY < this.maxY;
      }

      <X> boolean intersects(AreaObject<X> other)
      {
         if (this.maxX - this.minX <= 0 || this.maxY - this.minY <= 0)
         {
            return false;
         }

         return other.maxX > this.minX && other.maxY > this.minY && other.minX < this.maxX && other.minY < this.maxY;
      }

      <A extends AreaObject<T>, T> boolean intersects(Node<A, T> other)
      {
         if (this.maxX - this.minX <= 0 || this.maxY - this.minY <= 0)
         {
            return false;
         }

         return other.maxX > this.minX && other.maxY > this.minY && other.minX < this.maxX && other.minY < this.maxY;
      }

      /**
       * If some of the rects edges are equal create a new Rect with a minimum
       * size to make the intersects check work
       */
      private Rect fix()
      {
         boolean fixX = this.minX == this.maxX;
         boolean fixY = this.minY == this.maxY;

         if (!fixX && !fixY)
         {
            return this;
         }

         // Calculate an appropriate delta value
         double diffX = Math.abs(this.minX) / 1000000000000.0;
         // The delta scales with the size of minX so that adding it still changes a large
         // coordinate; for example, minX 2000 or -2000 gives 2e-9. Zero or tiny coordinates use
         // the floor of 1e-12.
         diffX = diffX < 0.000000000001 ? 0.000000000001 : diffX;
         double diffY = Math.abs(this.minY) / 1000000000000.0;
         diffY = diffY < 0.000000000001 ? 0.000000000001 : diffY;

         // Only the flat axis is widened, upward from min. Example: a point at (5,5) gets delta
         // 5/1e12 = 5e-12 on each axis and becomes (5,5)-(5+5e-12,5+5e-12).
         return new Rect(this.minX, this.minY, fixX ? this.minX + diffX : this.maxX, fixY ? this.minY + diffY : this.maxY);
      }

      @Override
      public String toString()
      {
         return this.minX + "/" + this.minY + " - " + this.maxX + "/" + this.maxY;
      }
   }

}
