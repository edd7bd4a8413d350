package app.core;

/** Long press and the Menu key both toggle the card's album as a favourite. */
public final class AlbumCardActions {
   public final AlbumViewHolder holder;
   public final AlbumListAdapter adapter;

   public AlbumCardActions(AlbumViewHolder holder, AlbumListAdapter adapter) {
      this.holder = holder;
      this.adapter = adapter;
   }

   public final boolean longPress() {
      AlbumItem album = (AlbumItem) kotlin.collections.CollectionsKt.getOrNull(this.adapter.items, this.holder.position);
      if (album == null) {
         return false;
      }

      this.adapter.onItemLongClick.onResult(album);
      return true;
   }
}
