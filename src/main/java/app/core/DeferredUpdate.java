package app.core;

/**
 * One half of a move whose counterpart has not been reached yet. currentPos counts from the end
 * of the list and shifts as earlier halves are matched.
 */
public final class DeferredUpdate {
   public final int posInOwnerList;
   public int currentPos;
   public final boolean removal;

   public DeferredUpdate(int posInOwnerList, int currentPos, boolean removal) {
      this.posInOwnerList = posInOwnerList;
      this.currentPos = currentPos;
      this.removal = removal;
   }
}
