/*
 * Runs one host request on the calling thread and delivers the outcome through the third argument.
 * Kind 4 looks up an entry by path and caches hits. Kind 6 pages through fetchPage from page 0 and
 * keeps albums lying under any source. Kind 7 downloads and parses a drive's disc info. The
 * default branch posts a DAC switch command and then hands the result to the UI thread through an
 * ActivityTask.
 */
package app.core;

import com.prilavex.tv.MainActivity;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host requests run on RemoteFileClient.executor; kind picks the job and the types of its
 * three arguments: 4 entry lookup, 6 albums of sources, 7 CD disc info, 8 DAC switch.
 */
public final class RequestTask implements Runnable {
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * The switch sends every kind other than 4, 6 and 7 to the DAC branch, so kind 8 and any
     * unknown kind both switch the DAC.
     */
    public final int kind;

    public RequestTask(Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                RemoteFileClient client = (RemoteFileClient) firstArg;
                String path = (String) secondArg;
                RemoteEntry entry = client.lookupEntry(path);
                // Only found entries are cached, so a miss is asked again next time.
                if (entry != null) {
                    // Writes to entryCache are made while holding client.lock, because the map
                    // belongs to the shared client rather than to this task.
                    synchronized (client.lock) {
                        client.entryCache.put(path, entry);
                    }
                }
                ((ResultHandler) thirdArg).onResult(entry);
                return;
            }
            case 6: {
                // The albums under any of the sources, from the pages sorted by path. A failed
                // page gives the empty list.
                List sources = (List) firstArg;
                RemoteFileClient client = (RemoteFileClient) secondArg;
                Object result = EmptyLists.INSTANCE;
                ArrayList albums = new ArrayList();
                // n is the page number; the loop ends on a null page, leaving the empty-list
                // result, or on the last page.
                for (int n = 0; ; n++) {
                    EntryPage page = client.fetchPage(n);
                    if (page == null) {
                        break;
                    }
                    for (Object item : page.entries) {
                        AlbumItem album = (AlbumItem) item;
                        for (Object source : sources) {
                            String root = ((SourceEntry) source).path;
                            // The added slash keeps sibling names out: root "/music/jazz" matches
                            // "/music/jazz" and "/music/jazz/a" but not "/music/jazzy". The break
                            // adds an album once even when sources overlap.
                            if (album.path.equals(root) || album.path.startsWith(root + "/")) {
                                albums.add(album);
                                break;
                            }
                        }
                    }
                    // The last-page test assumes 50 entries per page. With total 120, pages 0 and
                    // 1 go on (50, 100), and page 2 stops at 150 >= 120. An empty page also stops
                    // the loop.
                    if (page.entries.isEmpty() || (n + 1) * 50 >= page.total) {
                        result = albums;
                        break;
                    }
                }
                ((AlbumsCallback) thirdArg).onResult(result);
                return;
            }
            case 7: {
                // {"data":{"title","media_type","tracks":[{"index","title","duration"}]}}; null
                // on any failure.
                String driveId = (String) firstArg;
                RemoteFileClient client = (RemoteFileClient) secondArg;
                PlaylistInfo info = null;
                try {
                    byte[] body = RemoteFileClient.downloadBytes(client.baseUrl + Config.cdInfoPath.getValue()
                            + "?drive=" + URLEncoder.encode(driveId, "UTF-8"));
                    if (body != null) {
                        // A missing "data" object makes getJSONObject throw, so info stays null;
                        // missing title or media_type fields become "".
                        JSONObject data = new JSONObject(new String(body, Encodings.UTF_8)).getJSONObject("data");
                        JSONArray tracks = data.optJSONArray("tracks");
                        ArrayList list = new ArrayList();
                        int count = tracks != null ? tracks.length() : 0;
                        for (int i = 0; i < count; i++) {
                            JSONObject track = tracks.optJSONObject(i);
                            // Elements that are not objects are skipped, and the tracks after them
                            // still default their number from their array position.
                            if (track != null) {
                                // Track numbers count from 1 when the host gives none.
                                list.add(new CdTrack(track.optInt("index", i + 1), track.optString("title"), track.optLong("duration")));
                            }
                        }
                        info = new PlaylistInfo(driveId, data.optString("title"), data.optString("media_type"), list);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                ((MainActivityCallback) thirdArg).onResult(info);
                return;
            }
            default: {
                // Command 6 with the entry's place in the DAC list; any 2xx means switched.
                DacInfo entry = (DacInfo) firstArg;
                RemoteFileClient client = (RemoteFileClient) secondArg;
                MainActivity activity = (MainActivity) thirdArg;
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                // The payload is the entry's position in activity.dacResults; indexOf gives -1
                // when the entry is not in that list.
                CompatUtils.writeValue(payload, activity.dacResults.indexOf(entry));
                byte[] response = RemoteFileClient.postBytes(client.baseUrl + Config.commandPath.getValue(),
                        CompatUtils.buildCommand(6, payload.toByteArray()));
                // The switch result is only whether a response arrived. UI work goes through
                // runOnUiThread because this task runs on the client's executor.
                activity.runOnUiThread(new ActivityTask(activity, response != null, entry));
                return;
            }
        }
    }
}
