package app.core;

import android.view.View;

import com.prilavex.tv.MainActivity;

/** A page-index button: shows its page of the current source, as movePage does. */
public final class PageClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int page;

    public PageClickListener(MainActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        if (page != activity.libraryPage) {
            activity.showLibrary(activity.libraryMode, page, false, null);
        }
    }
}
