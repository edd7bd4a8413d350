package app.core;

import com.prilavex.tv.MainActivity;

import kotlin.Unit;

/**
 * A favourite without tracks, looked up on the host (a RemoteEntry, or null): found, its detail
 * opens; not found, a toast says the load failed.
 */
public final class RetryAction implements ResultHandler, Runnable {
    public final MainActivity activity;
    public final AlbumItem album;
    public final int position;
    public volatile RemoteEntry entry;

    public RetryAction(MainActivity activity, AlbumItem album, int position) {
        this.activity = activity;
        this.album = album;
        this.position = position;
    }

    @Override
    public Object onResult(Object value) {
        entry = (RemoteEntry) value;
        activity.runOnUiThread(this);
        return Unit.INSTANCE;
    }

    @Override
    public final void run() {
        if (entry != null) {
            activity.openAlbumDetail(position, album);
            return;
        }
        activity.showCornerToast(2000L, UiStrings.translate("load_failed"));
    }
}
