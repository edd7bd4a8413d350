/*
 * Thin pass-through over the platform BackEvent: one shared instance builds an event from touch
 * position, progress and swipe edge, and reads each of those values back unchanged.
 */
package app.core;

import android.window.BackEvent;

public final class BackEventHelper {
   public static final BackEventHelper instance = new BackEventHelper();

   public final BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {
      return new BackEvent(touchX, touchY, progress, swipeEdge);
   }

   public final float getProgress(BackEvent backEvent) {
      return backEvent.getProgress();
   }

   public final int getSwipeEdge(BackEvent backEvent) {
      return backEvent.getSwipeEdge();
   }

   public final float getTouchX(BackEvent backEvent) {
      return backEvent.getTouchX();
   }

   public final float getTouchY(BackEvent backEvent) {
      return backEvent.getTouchY();
   }
}
