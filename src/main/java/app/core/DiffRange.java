package app.core;

/** A part of the old and new lists still to be searched for a middle snake. */
public final class DiffRange {
   public int oldStart;
   public int oldEnd;
   public int newStart;
   public int newEnd;

   public final int oldSize() {
      return this.oldEnd - this.oldStart;
   }

   public final int newSize() {
      return this.newEnd - this.newStart;
   }
}
