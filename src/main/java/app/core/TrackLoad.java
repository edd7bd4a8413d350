package app.core;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Per-track host requests. Kind 1 loads the LRC lyrics of an album track into LyricLines sorted by
 * time (empty, never null, on failure); kind 2 asks a CD drive to play a track.
 */
public final class TrackLoad implements Runnable {
    public final RemoteFileClient client;
    // Album path (kind 1) or drive id (kind 2).
    public final String key;
    public final int track;
    // ResultCallback (kind 1) or ValueFunction given a Boolean (kind 2).
    public final Object callback;
    public final int kind;

    public TrackLoad(String path, RemoteFileClient client, int track, ResultCallback callback) {
        this.kind = 1;
        this.client = client;
        this.key = path;
        this.track = track;
        this.callback = callback;
    }

    public TrackLoad(RemoteFileClient client, ValueFunction done, String playlistId, int track, int kind) {
        this.kind = kind;
        this.client = client;
        this.key = playlistId;
        this.track = track;
        this.callback = done;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            boolean ok = false;
            try {
                String url = client.baseUrl + Config.cdPlayPath.getValue()
                        + "?drive=" + URLEncoder.encode(key, "UTF-8") + "&track=" + track;
                ok = RemoteFileClient.postBytes(url, new byte[0]) != null;
            } catch (Exception e) {
                e.getMessage();
            }
            ((ValueFunction) callback).apply(Boolean.valueOf(ok));
            return;
        }
        ArrayList lines = new ArrayList();
        try {
            byte[] body = RemoteFileClient.downloadBytes(client.baseUrl + Config.lyricsPath.getValue()
                    + "?dir=" + URLEncoder.encode(key, "UTF-8") + "&track=" + track);
            if (body != null) {
                for (String line : new String(body, Encodings.UTF_8).split("\n")) {
                    // A line may carry several [mm:ss.xx] tags; each gives the same text its own
                    // time. Other tags ([ar:...]) end the scan and give no line.
                    ArrayList times = new ArrayList();
                    int pos = 0;
                    while (line.startsWith("[", pos)) {
                        int close = line.indexOf(']', pos);
                        String tag = close < 0 ? "" : line.substring(pos + 1, close);
                        int colon = tag.indexOf(':');
                        try {
                            times.add(Long.valueOf(Long.parseLong(tag.substring(0, colon)) * 60000L
                                    + Math.round(Double.parseDouble(tag.substring(colon + 1)) * 1000.0)));
                        } catch (RuntimeException e) {
                            break;
                        }
                        pos = close + 1;
                    }
                    String text = line.substring(pos).trim();
                    for (Object at : times) {
                        lines.add(new LyricLine((Long) at, text));
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // MainActivity.updateLyrics scans in order and stops at the first line still ahead.
        Collections.sort(lines, (x, y) -> Long.compare(((LyricLine) x).atMs, ((LyricLine) y).atMs));
        ((ResultCallback) callback).onResult(lines);
    }
}
