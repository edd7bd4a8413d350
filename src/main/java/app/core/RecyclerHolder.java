package app.core;

import android.view.View;

/** One row of a RecyclerView; position is set by the RecyclerView before each bind. */
public class RecyclerHolder {
   public final View itemView;
   public int position = -1;

   public RecyclerHolder(View itemView) {
      this.itemView = itemView;
   }
}
