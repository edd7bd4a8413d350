package app.core;

import android.graphics.Bitmap;

import com.prilavex.tv.MainActivity;

import java.util.List;

import kotlin.Unit;

/**
 * A result applied on the UI thread. Kind 0: the stage cover, kept only while coverKey still
 * equals key. Kind 1: the lyric lines, kept only while lastLyricKey equals key. Kinds 2 and 3:
 * the answer to a favourite add (2) or removal (3) of album, told in a toast.
 */
public final class ResultCallback implements ResultHandler, Runnable {
    public final MainActivity activity;
    public final String key;
    public final AlbumItem album;
    public final int kind;
    public volatile Object result;

    public ResultCallback(MainActivity activity, String key, int kind) {
        this.activity = activity;
        this.key = key;
        this.album = null;
        this.kind = kind;
    }

    public ResultCallback(MainActivity activity, boolean onFavoritesTab, AlbumItem album) {
        this.activity = activity;
        this.key = null;
        this.album = album;
        // On the favourites tab a long press removes the album; elsewhere it adds it.
        this.kind = onFavoritesTab ? 3 : 2;
    }

    @Override
    public Object onResult(Object value) {
        // A missing cover keeps the default one.
        if (kind == 0 && value == null) {
            return Unit.INSTANCE;
        }
        result = value;
        activity.runOnUiThread(this);
        return Unit.INSTANCE;
    }

    /** The favourite answer: Boolean.TRUE when the host took it. */
    public void deliver(Object ok) {
        result = ok;
        activity.runOnUiThread(this);
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                if (key.equals(a.coverKey)) {
                    a.stageCover.setImageBitmap((Bitmap) result);
                }
                return;
            case 1:
                if (key.equals(a.lastLyricKey)) {
                    a.lyricLines = (List) result;
                    a.updateLyrics();
                }
                return;
            case 2:
                a.showCornerToast(2000L, (Boolean) result ? UiStrings.translateFormat("fav_added", album.title) : UiStrings.translate("fav_failed"));
                return;
            default:
                if (!(Boolean) result) {
                    a.showCornerToast(2000L, UiStrings.translate("fav_remove_failed"));
                    return;
                }
                a.showCornerToast(2000L, UiStrings.translateFormat("fav_removed", album.title));
                // The removed album leaves the favourites grid once the list is fetched again.
                if (a.libraryMode == ListSource.FAVORITES) {
                    a.showLibrary(ListSource.FAVORITES, a.libraryPage, false, null);
                }
                return;
        }
    }
}
