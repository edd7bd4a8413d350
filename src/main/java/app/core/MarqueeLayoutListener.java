package app.core;

import android.view.View;
import android.widget.TextView;

/** One shot: starts the title marquee after the next layout if the card still has focus. */
public final class MarqueeLayoutListener implements View.OnLayoutChangeListener {
   public final AlbumViewHolder holder;
   public final TextView titleView;

   public MarqueeLayoutListener(AlbumViewHolder holder, TextView titleView) {
      this.holder = holder;
      this.titleView = titleView;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      view.removeOnLayoutChangeListener(this);
      if (this.holder.itemView.hasFocus()) {
         this.titleView.setSelected(true);
      }
   }
}
