package app.core;

import android.view.KeyEvent;
import android.view.View;

/** The remote's Menu key acts as a long press on the focused card. */
public final class AlbumKeyListener implements View.OnKeyListener {
   public final AlbumViewHolder holder;
   public final AlbumCardActions actions;

   public AlbumKeyListener(AlbumViewHolder holder, AlbumCardActions actions) {
      this.holder = holder;
      this.actions = actions;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      if (keyCode != KeyEvent.KEYCODE_MENU) {
         return false;
      }

      // The down event is consumed too, so only the release toggles, once.
      return event.getAction() != KeyEvent.ACTION_UP || this.actions.longPress();
   }
}
