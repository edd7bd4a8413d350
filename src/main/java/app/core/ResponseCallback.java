package app.core;

import android.graphics.Bitmap;
import android.os.Looper;

import kotlin.Unit;

/**
 * kind 0: a card's thumbnail. It may arrive on a pool thread, so it is posted to the cover view,
 * and it is dropped when the view has since been bound to another URL.
 */
public final class ResponseCallback implements ResultHandler, Runnable {
   public final AlbumViewHolder holder;
   public final int kind;
   public final String url;
   public Bitmap bitmap;

   public ResponseCallback(AlbumViewHolder holder, int kind, String url) {
      this.holder = holder;
      this.kind = kind;
      this.url = url;
   }

   @Override
   public final Object onResult(Object result) {
      // A failed load leaves the default cover.
      if (result != null) {
         this.bitmap = (Bitmap) result;
         // A cache hit answers on the UI thread and is shown at once.
         if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
         } else {
            this.holder.coverView.post(this);
         }
      }

      return Unit.INSTANCE;
   }

   @Override
   public final void run() {
      if (this.url.equals(this.holder.coverView.getTag())) {
         this.holder.coverView.setImageBitmap(this.bitmap);
      }
   }
}
