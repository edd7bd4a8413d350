package app.core;

import com.prilavex.tv.MainActivity;

/** Scrolls the album grid to a position and focuses its card; kind 3 is the only kind made. */
public final class ScrollToRunnable implements Runnable {
    public final MainActivity activity;
    public final int index;

    public ScrollToRunnable(MainActivity activity, int index, int kind) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.albumGridRecycler.scrollToPosition(index);
        RecyclerHolder holder = activity.albumGridRecycler.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
