/*
 * Runnable posted for a TouchOwner, where kind picks the action. Kind 0 asks the view's parent to
 * stop intercepting touches. Any other kind clears the owner's pending state and, for an enabled
 * view that is not long-clickable but still has an active press, cancels the press and records
 * that a long press started.
 */
package app.core;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class PendingTouchAction implements Runnable {
   public final int kind;
   public final TouchOwner owner;

   public PendingTouchAction(TouchOwner owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            ViewParent parent = this.owner.view.getParent();
            // A detached view has no parent, so the request is skipped.
            if (parent != null) {
               parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
         default:
            this.owner.clearPending();
            View view = this.owner.view;
            if (view.isEnabled()) {
               // Long-clickable views are left alone here, as is a view whose press has already
               // ended.
               if (!view.isLongClickable() && this.owner.hasActivePress()) {
                  view.getParent().requestDisallowInterceptTouchEvent(true);
                  // send a cancel event so the view drops its pressed state
                  long now = SystemClock.uptimeMillis();
                  MotionEvent evt = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                  view.onTouchEvent(evt);
                  evt.recycle();
                  // Set only after the cancel event has been delivered.
                  this.owner.longPressStarted = true;
               }
            }
      }
   }
}
