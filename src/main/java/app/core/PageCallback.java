package app.core;

import android.view.View;

import com.prilavex.tv.MainActivity;

/**
 * One page of All Albums from AlbumPageLoader, drawn on the UI thread the way showAlbumPage draws a
 * local slice. A page that is no longer shown is dropped.
 */
public final class PageCallback implements Runnable {
    public final int page;
    public final MainActivity activity;
    public final boolean scrollTop;
    public volatile EntryPage result;

    public PageCallback(int page, MainActivity activity, boolean scrollTop) {
        this.page = page;
        this.activity = activity;
        this.scrollTop = scrollTop;
    }

    /** null when the download or the decoding failed. */
    public void onPage(EntryPage entryPage) {
        result = entryPage;
        activity.runOnUiThread(this);
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        if (a.libraryMode != ListSource.ALL_ALBUMS || a.libraryPage != page) {
            return;
        }
        EntryPage p = result;
        if (p == null) {
            a.showEmptyState(UiStrings.translate("load_failed"), true);
            return;
        }
        // The total, not the page size, sets the page buttons.
        a.albumCount = p.total;
        a.albumGridAdapter.updateItems(p.entries, false, p.offset);
        a.updatePageNav();
        if (p.entries.isEmpty()) {
            a.showEmptyState(UiStrings.translate("empty_list"), false);
            return;
        }
        a.libraryEmptyBox.setVisibility(View.GONE);
        if (scrollTop) {
            a.scrollAlbumGridToTop();
            return;
        }
        a.scrollToPendingAlbum();
    }
}
