package app.core;

import android.view.View;

/** A card's title scrolls as a marquee only while the card has focus. */
public final class AlbumFocusListener implements View.OnFocusChangeListener {
   public final AlbumViewHolder holder;
   public final AlbumListAdapter adapter;

   public AlbumFocusListener(AlbumViewHolder holder, AlbumListAdapter adapter) {
      this.holder = holder;
      this.adapter = adapter;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      AlbumListAdapter.updateTitleMarquee(this.holder, hasFocus);
   }
}
