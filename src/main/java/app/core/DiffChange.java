package app.core;

/** A diagonal: size items that match from startOld in the old list and startNew in the new. */
public final class DiffChange {
   public final int startOld;
   public final int startNew;
   public final int size;

   public DiffChange(int startOld, int startNew, int size) {
      this.startOld = startOld;
      this.startNew = startNew;
      this.size = size;
   }
}
