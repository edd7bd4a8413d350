package app.core;

import com.prilavex.tv.MainActivity;

import kotlin.Unit;

/**
 * A favourite's entry fetched again from the host (a RemoteEntry, or null when not found): its
 * title goes on the album detail if that album is still the one open.
 */
public final class SaveAction implements ResultHandler, Runnable {
    public final MainActivity activity;
    public final String key;
    public final AlbumItem album;
    public volatile RemoteEntry entry;

    public SaveAction(MainActivity activity, String key, AlbumItem album) {
        this.activity = activity;
        this.key = key;
        this.album = album;
    }

    @Override
    public Object onResult(Object value) {
        entry = (RemoteEntry) value;
        activity.runOnUiThread(this);
        return Unit.INSTANCE;
    }

    @Override
    public final void run() {
        RemoteEntry found = entry;
        if (found != null && activity.currentTrack == album) {
            activity.detailAlbumTitle.setText(found.title);
        }
    }
}
