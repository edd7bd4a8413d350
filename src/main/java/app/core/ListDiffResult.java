package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The outcome of a diff, read by AlbumListAdapter.updateItems. Each status holds the counterpart's
 * position above four flag bits: 1 kept, 2 kept but changed, 8 moved, 4 moved and changed.
 */
public final class ListDiffResult {
   public final int[] newItemStatuses;
   public final int oldSize;
   public final int newSize;

   public ListDiffResult(DiffCallbackWrapper callback, List diagonals, int[] forward, int[] backward) {
      // The search arrays are spent, so they are reused for the statuses.
      this.newItemStatuses = backward;
      Arrays.fill(forward, 0);
      Arrays.fill(backward, 0);
      this.oldSize = callback.oldItems.size();
      this.newSize = callback.newItems.size();
      // Empty diagonals at both ends, so the caller's walk also covers the gaps before the first
      // diagonal and after the last (with no diagonal at all, every item is such a gap).
      DiffChange first = diagonals.isEmpty() ? null : (DiffChange) diagonals.get(0);
      if (first == null || first.startOld != 0 || first.startNew != 0) {
         diagonals.add(0, new DiffChange(0, 0, 0));
      }

      diagonals.add(new DiffChange(this.oldSize, this.newSize, 0));

      for (Object item : diagonals) {
         DiffChange diagonal = (DiffChange) item;
         for (int i = 0; i < diagonal.size; i++) {
            int oldPos = diagonal.startOld + i;
            int newPos = diagonal.startNew + i;
            int flag = callback.areContentsTheSame(oldPos, newPos) ? 1 : 2;
            forward[oldPos] = newPos << 4 | flag;
            backward[newPos] = oldPos << 4 | flag;
         }
      }

      // An item off the diagonals that has the same key as another off-diagonal item has moved.
      for (int oldPos = 0; oldPos < this.oldSize; oldPos++) {
         if (forward[oldPos] != 0) {
            continue;
         }

         for (int newPos = 0; newPos < this.newSize; newPos++) {
            if (backward[newPos] == 0 && callback.areItemsTheSame(oldPos, newPos)) {
               int flag = callback.areContentsTheSame(oldPos, newPos) ? 8 : 4;
               forward[oldPos] = newPos << 4 | flag;
               backward[newPos] = oldPos << 4 | flag;
               break;
            }
         }
      }
   }

   /**
    * Takes out the postponed half with that position and kind. Each later entry was queued before
    * this half is applied, so its distance from the end shifts by one.
    */
   public static DeferredUpdate findMatchingItem(Collection updates, int posInOwnerList, boolean removal) {
      DeferredUpdate found = null;
      Iterator iterator = updates.iterator();
      while (iterator.hasNext()) {
         DeferredUpdate update = (DeferredUpdate) iterator.next();
         if (found != null) {
            update.currentPos += removal ? -1 : 1;
         } else if (update.posInOwnerList == posInOwnerList && update.removal == removal) {
            found = update;
            iterator.remove();
         }
      }

      return found;
   }
}
