package app.core;

import android.view.View;

/**
 * A small holder tagged by kind. kind 3 is a list-update target: every list event redraws the
 * adapter (target) through its observers. kind 16 wraps committed input content; kind 0 holds
 * the window's decor view for the system-bar helpers.
 */
public final class ContentRequest {
   public final int kind;
   public final Object target;

   public ContentRequest(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   public ContentRequest(View view) {
      this(0, view);
   }

   public final void onInserted(int position, int count) {
      notifyTarget();
   }

   public final void onRemoved(int position, int count) {
      notifyTarget();
   }

   public final void onMoved(int fromPosition, int toPosition) {
      notifyTarget();
   }

   public final void onChanged(int position, int count) {
      notifyTarget();
   }

   private void notifyTarget() {
      if (this.kind == 3) {
         ((RecyclerAdapter) this.target).observers.notifyChanged();
      }
   }
}
