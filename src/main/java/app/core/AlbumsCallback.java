package app.core;

import com.prilavex.tv.MainActivity;

import java.util.List;

import kotlin.Unit;

/**
 * Album list of a source (0 favourites, 1 external, 2 NAS) handed to the UI thread. ActivityTask
 * numbers them 0 NAS, 1 favourites, 2 external, hence (source + 1) % 3.
 */
public final class AlbumsCallback implements ResultHandler {
    public final int source;
    public final MainActivity activity;
    public final boolean scrollTop;

    public AlbumsCallback(int source, MainActivity activity, boolean scrollTop) {
        this.source = source;
        this.activity = activity;
        this.scrollTop = scrollTop;
    }

    @Override
    public Object onResult(Object albums) {
        activity.runOnUiThread(new ActivityTask(activity, (List) albums, scrollTop, (source + 1) % 3));
        return Unit.INSTANCE;
    }
}
