package app.core;

import java.net.URLEncoder;

/** Adds an album to the host's favourites or removes it, then reports whether the host took it. */
public final class FavoriteTask implements Runnable {
    public final String path;
    public final RemoteFileClient client;
    public final boolean add;
    public final ResultCallback callback;

    public FavoriteTask(String path, RemoteFileClient client, boolean add, ResultCallback callback) {
        this.path = path;
        this.client = client;
        this.add = add;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean ok = false;
        try {
            String url = client.baseUrl + Config.favoritesPath.getValue()
                    + "?dir=" + URLEncoder.encode(path, "UTF-8") + "&add=" + (add ? 1 : 0);
            // Any 2xx answer counts; the body is not read.
            ok = RemoteFileClient.postBytes(url, new byte[0]) != null;
        } catch (Exception e) {
            e.getMessage();
        }
        callback.deliver(Boolean.valueOf(ok));
    }
}
