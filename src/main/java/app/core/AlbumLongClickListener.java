/*
 * Turns a long click on an album card into AlbumCardActions.longPress, whose result tells the
 * platform whether the click was consumed.
 */
package app.core;

import android.view.View;

public final class AlbumLongClickListener implements View.OnLongClickListener {
   public final AlbumCardActions actions;

   public AlbumLongClickListener(AlbumCardActions actions) {
      this.actions = actions;
   }

   @Override
   public final boolean onLongClick(View view) {
      return this.actions.longPress();
   }
}
