/*
 * Keeps a set of distinct ints in a sorted array prefix of length size, so lookup, insert and
 * removal use binary search and shift the tail. Capacity starts at ten and doubles when full, and
 * both the iterator and toArray yield the values in ascending order.
 */
package com.welrania.utils.data.areaquadtree;

import java.util.Arrays;

class IntArraySet
{
   /**
    * Only values[0..size) is meaningful, kept strictly ascending with no duplicates.
    */
   int[] values = new int[10];
   int size;

   public void add(int o)
   {
      if (size == 0)
      {
         this.values[0] = o;
         size = 1;
         return;
      }

      int idx = Arrays.binarySearch(this.values, 0, size, o);

      if (idx >= 0)
      {
         return;
      }

      // Convert to insertion point
      int insertionPoint = -idx - 1;
      if (size == this.values.length)
      {
         this.values = Arrays.copyOf(this.values, this.values.length * 2);
      }
      System.arraycopy(this.values, insertionPoint, this.values, insertionPoint + 1, size - insertionPoint);
      this.values[insertionPoint] = o;
      size++;
   }

   public IntSetIterator iterator()
   {
      return new IntSetIterator(this.values, size);
   }

   public int size()
   {
      return size;
   }

   public boolean contains(int o)
   {
      if (size == 0)
      {
         return false;
      }

      return Arrays.binarySearch(this.values, 0, size, o) >= 0;
   }

   public boolean remove(int o)
   {
      if (size == 0)
      {
         return false;
      }

      int idx = Arrays.binarySearch(this.values, 0, size, o);
      if (idx < 0)
      {
         return false;
      }

      // Removing the last element needs no shift; decrementing size drops it.
      if (idx < (size - 1))
      {
         System.arraycopy(this.values, idx + 1, this.values, idx, size - idx - 1);
      }

      size--;
      return true;
   }

   public static class IntSetIterator
   {
      private int nextPos = 0;

      private int[] values;

      private int size;

      /**
       * Reads the first size entries of the given array in place, in ascending order.
       */
      public IntSetIterator(int[] values, int size)
      {
         this.values = values;
         this.size = size;
      }

      public boolean hasNext()
      {
         return nextPos < size;
      }

      public int next()
      {
         int value = this.values[nextPos];
         nextPos++;
         return value;
      }
   }

   public int[] toArray()
   {
      return Arrays.copyOfRange(this.values, 0, size);
   }
}
