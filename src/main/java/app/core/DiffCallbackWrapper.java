package app.core;

import java.util.List;

/**
 * Compares two album pages. Items are the same when their keys match; their contents are the
 * same only when the card would draw alike: an equal item, the same stable-ID flag and the same
 * absolute number (the "Album #N" fallback and the cover index depend on it).
 */
public final class DiffCallbackWrapper {
   public final List oldItems;
   public final List newItems;
   public final AlbumListAdapter adapter;
   public final boolean oldStableIds;
   public final boolean newStableIds;
   public final int oldOffset;
   public final int newOffset;

   public DiffCallbackWrapper(List oldItems, List newItems, AlbumListAdapter adapter, boolean oldStableIds, boolean newStableIds, int oldOffset, int newOffset) {
      this.oldItems = oldItems;
      this.newItems = newItems;
      this.adapter = adapter;
      this.oldStableIds = oldStableIds;
      this.newStableIds = newStableIds;
      this.oldOffset = oldOffset;
      this.newOffset = newOffset;
   }

   public final boolean areItemsTheSame(int oldPosition, int newPosition) {
      return CommonUtils.albumKey((AlbumItem) this.oldItems.get(oldPosition)).equals(CommonUtils.albumKey((AlbumItem) this.newItems.get(newPosition)));
   }

   public final boolean areContentsTheSame(int oldPosition, int newPosition) {
      return this.oldItems.get(oldPosition).equals(this.newItems.get(newPosition))
            && this.oldStableIds == this.newStableIds
            && this.oldOffset + oldPosition == this.newOffset + newPosition;
   }
}
