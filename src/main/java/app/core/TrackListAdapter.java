package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.tv.MainActivity;

import java.util.List;

/**
 * Track rows of the album detail: "N. title" plus the duration when one is known. A click hands
 * the row index to onTrackClick.
 */
public final class TrackListAdapter extends RecyclerAdapter implements View.OnClickListener {
   public final MainActivityCallback onTrackClick;
   public List titles = EmptyLists.INSTANCE;
   // Milliseconds; may be shorter than titles.
   public List durations = EmptyLists.INSTANCE;

   public TrackListAdapter(MainActivityCallback onTrackClick) {
      this.onTrackClick = onTrackClick;
   }

   @Override
   public final int getItemCount() {
      return this.titles.size();
   }

   @Override
   public final RecyclerHolder onCreateViewHolder(ViewGroup parent) {
      // Rows are plain TextViews; no layout file exists for them.
      TextView row = new TextView(parent.getContext());
      row.setFocusable(true);
      row.setClickable(true);
      // The framework selector shows which row holds D-pad focus.
      row.setBackgroundResource(android.R.drawable.list_selector_background);
      row.setPadding(24, 12, 24, 12);
      row.setOnClickListener(this);
      RecyclerHolder holder = new RecyclerHolder(row);
      row.setTag(holder);
      return holder;
   }

   @Override
   public final void onBindViewHolder(RecyclerHolder holder, int position) {
      String text = (position + 1) + ". " + this.titles.get(position);
      Object duration = kotlin.collections.CollectionsKt.getOrNull(this.durations, position);
      // A missing or zero duration shows the title alone.
      if (duration != null && ((Number) duration).longValue() > 0L) {
         text = text + "  " + MainActivity.formatTime(((Number) duration).longValue());
      }

      ((TextView) holder.itemView).setText(text);
   }

   @Override
   public final void onClick(View view) {
      this.onTrackClick.onResult(Integer.valueOf(((RecyclerHolder) view.getTag()).position));
   }
}
