/*
 * Turns a click on an album card into onItemClick.dispatch with the card's position and album.
 */
package app.core;

import android.view.View;

/** kind 0: a click on an album card opens that album through onItemClick. */
public final class SwitchClickListener implements View.OnClickListener {
   public final AlbumViewHolder holder;
   public final int kind;
   public final AlbumListAdapter adapter;

   public SwitchClickListener(AlbumViewHolder holder, int kind, AlbumListAdapter adapter) {
      this.holder = holder;
      this.kind = kind;
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      // The position is read when the click happens, so it is whatever the holder holds at that
      // moment.
      int position = this.holder.position;
      // getOrNull returns null for a position outside items, such as -1, and then nothing is
      // dispatched.
      AlbumItem album = (AlbumItem) kotlin.collections.CollectionsKt.getOrNull(this.adapter.items, position);
      if (album != null) {
         this.adapter.onItemClick.dispatch(Integer.valueOf(position), album);
      }
   }
}
