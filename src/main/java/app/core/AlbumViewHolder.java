/*
 * Looks up the cover, title, format and quality views of one album card once, when the holder is
 * built, so binding can reuse them.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.tv.R;

/** The views of one item_album_card. */
public final class AlbumViewHolder extends RecyclerHolder {
   public final ImageView coverView;
   public final TextView titleView;
   public final TextView formatView;
   public final TextView qualityView;

   public AlbumViewHolder(View itemView) {
      super(itemView);
      // If the layout lacks one of these ids, findViewById returns null and the field stays null.
      this.coverView = (ImageView) itemView.findViewById(R.id.albumCover);
      this.titleView = (TextView) itemView.findViewById(R.id.albumTitle);
      this.formatView = (TextView) itemView.findViewById(R.id.albumFormat);
      this.qualityView = (TextView) itemView.findViewById(R.id.albumQuality);
   }
}
