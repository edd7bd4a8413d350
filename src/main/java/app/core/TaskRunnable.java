/*
 * Runs one of several posted tasks, picked by taskKind, with firstArg and secondArg cast to
 * whatever that kind expects. Kind 0 runs a wrapped Runnable and then calls scheduleNext on a
 * QueuedExecutor. Kinds 1 to 5 apply fetched data or pushed events to MainActivity views and
 * state. Kinds 6 to 11 download from or post to the RemoteFileClient base URL and hand the parsed
 * result to a callback. Kind 12 writes a frame to a WebSocketClient stream, and every other kind
 * delivers a Typeface. Kind 4 can enqueue a kind 11 task on the file client's executor.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.tv.MainActivity;
import com.prilavex.tv.R;
import com.prilavex.tv.SpectrumView;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch of run; no value is validated, so anything outside 0 to 12 reaches the
     * default branch.
     */
    public final int taskKind;
    /**
     * The two arguments have no fixed roles: each kind casts them to its own types, and kind 6
     * takes the callback and client in the opposite slots from kinds 7 to 11, so a mismatch shows
     * up only as a ClassCastException when run executes.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * The kind is the middle parameter, between the two arguments, unlike the field order.
     */
    public TaskRunnable(Object firstArg, int taskKind, Object secondArg) {
        this.taskKind = taskKind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        int taskKind = this.taskKind;
        // Shared loop counter for the record loops of kinds 8, 9 and 10; it starts at zero on each
        // run, and only one branch runs, so no loop sees another's count.
        int index = 0;
        switch (taskKind) {
            case 0-> {
                QueuedExecutor executor = (QueuedExecutor) this.firstArg;
                Runnable runnable = (Runnable) this.secondArg;
                try {
                    runnable.run();
                } finally {
                    // Runs in finally so the executor moves on to its next task even when the
                    // wrapped runnable throws; that exception still propagates out of run
                    // afterwards.
                    executor.scheduleNext();
                }
            }
            case 1-> {
                MainActivity activity = (MainActivity) this.firstArg;
                Bitmap bitmap = (Bitmap) this.secondArg;
                ImageView imageView = activity.detailCover;
                if (imageView == null) {
                    // If the helper returns instead of throwing, throw null raises a
                    // NullPointerException, so this branch and the matching ones below never
                    // continue with an unset view. Unlike kinds 2 to 5, kind 1 sets the bitmap
                    // without checking whether the activity is finishing.
                    ThrowHelper.throwUninitialized("detailCover");
                    throw null;
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
            case 2-> {
                MainActivity activity = (MainActivity) this.firstArg;
                String host = (String) this.secondArg;
                // A result arriving after the activity began finishing or was destroyed is
                // dropped, so nothing is saved and no connection starts for a dead screen.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The host is saved to private preferences before the field is filled and the
                    // connection starts.
                    activity.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putString("last_host", host).apply();
                    TextView textView = activity.ipInput;
                    if (textView == null) {
                        ThrowHelper.throwUninitialized("ipInput");
                        throw null;
                    } else {
                        textView.setText(host);
                        activity.connectToHost(host);
                    }
                }
            }
            case 3-> {
                MainActivity activity = (MainActivity) this.firstArg;
                PlaylistInfo info = (PlaylistInfo) this.secondArg;
                // The disc result is applied only while the library still shows the CD source; if
                // the user switched sources while the lookup ran, the result is ignored and
                // playlistInfo keeps its old value.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.libraryMode == ListSource.CD) {
                    activity.playlistInfo = info;
                    if (info != null) {
                        ArrayList tracks = info.tracks;
                        // An audio disc with tracks shows the track detail panel.
                        if (info.mediaType.equals("audio") && !tracks.isEmpty()) {
                            View emptyBox = activity.libraryEmptyBox;
                            if (emptyBox == null) {
                                ThrowHelper.throwUninitialized("libraryEmptyBox");
                                throw null;
                            }
                            emptyBox.setVisibility(View.GONE);
                            activity.cachedAlbums = tracks;
                            View albumWall = activity.albumWallRow;
                            if (albumWall == null) {
                                ThrowHelper.throwUninitialized("albumWallRow");
                                throw null;
                            }
                            albumWall.setVisibility(View.GONE);
                            View detailPanel = activity.trackDetailPanel;
                            if (detailPanel == null) {
                                ThrowHelper.throwUninitialized("trackDetailPanel");
                                throw null;
                            }
                            detailPanel.setVisibility(View.VISIBLE);
                            ImageView cover = activity.detailCover;
                            if (cover == null) {
                                ThrowHelper.throwUninitialized("detailCover");
                                throw null;
                            }
                            cover.setImageResource(R.drawable.default_album_cover);
                            TextView albumTitle = activity.detailAlbumTitle;
                            if (albumTitle == null) {
                                ThrowHelper.throwUninitialized("detailAlbumTitle");
                                throw null;
                            }
                            String title = info.title;
                            // An empty disc title falls back to the translated cd_default_title
                            // string; a non-empty title is shown unchanged.
                            albumTitle.setText(title.length() == 0 ? UiStrings.translate("cd_default_title") : title);
                            TextView albumMeta = activity.detailAlbumMeta;
                            if (albumMeta == null) {
                                ThrowHelper.throwUninitialized("detailAlbumMeta");
                                throw null;
                            }
                            // The meta line joins the CDDA badge and the formatted track count
                            // with a middle dot, so a 12-track disc shows the badge, the dot, then
                            // tracks_count formatted with 12.
                            albumMeta.setText(UiStrings.translate("cd_cdda_badge") + " \u00b7 "
                                    + UiStrings.translateFormat("tracks_count", Integer.valueOf(tracks.size())));
                            TrackListAdapter adapter = activity.trackListAdapter;
                            if (adapter == null) {
                                ThrowHelper.throwUninitialized("trackListAdapter");
                                throw null;
                            }
                            // Titles and durations are built as two parallel lists in track order,
                            // so position i in each describes the same track, and both match the
                            // size of tracks.
                            ArrayList titles = new ArrayList<>(ValueConverter.sizeOf(tracks));
                            int titleCount = tracks.size();
                            int titleIndex = 0;
                            while (titleIndex < titleCount) {
                                Object track = tracks.get(titleIndex);
                                titleIndex++;
                                titles.add(((CdTrack) track).title);
                            }
                            ArrayList durations = new ArrayList<>(ValueConverter.sizeOf(tracks));
                            int durationCount = tracks.size();
                            int durationIndex = 0;
                            while (durationIndex < durationCount) {
                                Object track = tracks.get(durationIndex);
                                durationIndex++;
                                durations.add(Long.valueOf(((CdTrack) track).duration));
                            }
                            adapter.titles = titles;
                            adapter.durations = durations;
                            // Both lists are swapped in before a single change notification, so
                            // observers see titles and durations updated together.
                            adapter.observers.notifyChanged();
                            View recycler = activity.trackListRecycler;
                            if (recycler == null) {
                                ThrowHelper.throwUninitialized("trackListRecycler");
                                throw null;
                            }
                            // Action 20 is posted to the recycler's message queue rather than run
                            // now, so it executes on a later pass of the main thread, after the
                            // adapter notification above.
                            recycler.post(new MainActivityAction(activity, 20));
                            // Returning here skips the fallback below, which would otherwise hide
                            // the detail panel just shown.
                            return;
                        }
                    }
                    // Reached when info is null, the disc is not audio, or it has no tracks: the
                    // cached list is emptied, the album wall returns, the detail panel hides and
                    // the no-disc empty state is shown.
                    activity.cachedAlbums = EmptyLists.INSTANCE;
                    View albumWall = activity.albumWallRow;
                    if (albumWall == null) {
                        ThrowHelper.throwUninitialized("albumWallRow");
                        throw null;
                    }
                    albumWall.setVisibility(View.VISIBLE);
                    View detailPanel = activity.trackDetailPanel;
                    if (detailPanel == null) {
                        ThrowHelper.throwUninitialized("trackDetailPanel");
                        throw null;
                    }
                    detailPanel.setVisibility(View.GONE);
                    activity.showEmptyState(UiStrings.translate("cd_no_disc"), true);
                }
            }
            // Kind 4: applies one pushed player event to playbackState. Every event except full
            // state builds on the current state. An unrecognized event type throws
            // UnknownModeException.
            case 4-> {
                MainActivity activity = (MainActivity) this.firstArg;
                // The file client is read before the lifecycle check but is used only by the DAC
                // and queue branches.
                RemoteFileClient remoteFileClient = activity.albumRepository;
                HostEvent event = (HostEvent) this.secondArg;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (event instanceof FullStateEvent) {
                        // The old queue revision is read before the state is replaced, because
                        // afterwards only the new revision is reachable through playbackState.
                        long previousRevision = activity.playbackState.queueRevision;
                        PlaybackState state = ((FullStateEvent) event).state;
                        activity.playbackState = state;
                        SpectrumView fullSpectrum = activity.fullSpectrumView;
                        if (fullSpectrum == null) {
                            ThrowHelper.throwUninitialized("fullSpectrumView");
                            throw null;
                        } else {
                            fullSpectrum.setPlaybackPaused(!state.position.playing);
                            SpectrumView miniSpectrum = activity.miniSpectrumView;
                            if (miniSpectrum == null) {
                                ThrowHelper.throwUninitialized("miniSpectrumView");
                                throw null;
                            } else {
                                miniSpectrum.setPlaybackPaused(!activity.playbackState.position.playing);
                                // Albums are reloaded when the pool has none yet or the queue
                                // revision moved, e.g. revision 4 before and 5 after; an unchanged
                                // revision with albums present skips the reload.
                                if (activity.poolState.albums.isEmpty() || previousRevision != activity.playbackState.queueRevision) {
                                    activity.refreshAlbums();
                                }
                                activity.updateStageView();
                                activity.refreshSettingsLabels();
                                activity.updateStormOverlay(activity.playbackState.scanProgress);
                            }
                        }
                    } else if (event instanceof PlaybackEvent) {
                        PlaybackState state = activity.playbackState;
                        PlaybackPosition status = ((PlaybackEvent) event).status;
                        // Only the playback position comes from the event; both spectrum views
                        // then follow its playing flag, paused exactly when it is false.
                        activity.playbackState = PlaybackState.copy(state, status, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0L, 0, null, 2097150);
                        SpectrumView fullSpectrum = activity.fullSpectrumView;
                        if (fullSpectrum == null) {
                            ThrowHelper.throwUninitialized("fullSpectrumView");
                            throw null;
                        } else {
                            boolean playing = status.playing;
                            fullSpectrum.setPlaybackPaused(!playing);
                            SpectrumView miniSpectrum = activity.miniSpectrumView;
                            if (miniSpectrum != null) {
                                miniSpectrum.setPlaybackPaused(!playing);
                                activity.updateStageView();
                            } else {
                                ThrowHelper.throwUninitialized("miniSpectrumView");
                                throw null;
                            }
                        }
                    } else if (event instanceof TrackEvent) {
                        PlaybackState state = activity.playbackState;
                        TrackEvent trackEvent = (TrackEvent) event;
                        activity.playbackState = PlaybackState.copy(state, null, trackEvent.albumIndex, trackEvent.trackIndex, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0L, 0, null, 2097145);
                        activity.updateStageView();
                    } else if (event instanceof FormatEvent) {
                        PlaybackState state = activity.playbackState;
                        FormatEvent formatEvent = (FormatEvent) event;
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, formatEvent.codec, formatEvent.sampleRate, formatEvent.bitDepth, formatEvent.dsdMode, 0, 0, 0, 0, 0, false, 0L, 0, null, 2097031);
                        activity.updateStageView();
                    } else if (event instanceof VolumeEvent) {
                        PlaybackState state = activity.playbackState;
                        int volume = ((VolumeEvent) event).volume;
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, volume, 0, 0, 0, 0, false, 0L, 0, null, 2097023);
                        // A volume change refreshes only the status line, not the stage view.
                        activity.updateStatusLine();
                    } else if (event instanceof ModesDelta) {
                        PlaybackState state = activity.playbackState;
                        ModesDelta modeEvent = (ModesDelta) event;
                        // Play mode is reduced to 1 or 0: a playMode of 1 stays 1 and any other
                        // value, e.g. 2, becomes 0; loop and shuffle modes pass through as sent.
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, 0, modeEvent.playMode == 1 ? 1 : 0, modeEvent.loopMode, modeEvent.shuffleMode, 0, false, 0L, 0, null, 2095359);
                        activity.updateStageView();
                        activity.refreshSettingsLabels();
                    } else if (event instanceof DacEvent) {
                        PlaybackState state = activity.playbackState;
                        int dacIndex = ((DacEvent) event).dacIndex;
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, dacIndex, false, 0L, 0, null, 2095103);
                        // The DAC list is fetched again by kind 11 through the file client's
                        // executor.
                        MainActivityCallback mainActivityCallback = new MainActivityCallback(activity, 13);
                        remoteFileClient.executor.execute(new TaskRunnable(remoteFileClient, 11, mainActivityCallback));
                    } else if (event instanceof ScanEvent) {
                        PlaybackState state = activity.playbackState;
                        ScanProgress scanProgress = ((ScanEvent) event).scanProgress;
                        // The scan progress stored in the state is the same object handed to the
                        // overlay.
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0L, 0, scanProgress, 1835007);
                        activity.updateStormOverlay(scanProgress);
                    } else if (event instanceof QueueEvent) {
                        PlaybackState state = activity.playbackState;
                        QueueEvent queueEvent = (QueueEvent) event;
                        activity.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, queueEvent.revision, queueEvent.count, null, 1900543);
                        // The entry cache is cleared before refreshAlbums, so the refresh that
                        // follows starts from an empty entry cache.
                        remoteFileClient.clearEntryCache();
                        activity.refreshAlbums();
                    } else {
                        throw new UnknownModeException();
                    }
                }
            }
            case 5-> {
                MainActivity activity = (MainActivity) this.firstArg;
                PoolState item = (PoolState) this.secondArg;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    PoolState previous = activity.poolState;
                    // The pool counts as changed when the revision differs or the album lists
                    // differ by CommonUtils.areEqual; e.g. the same revision 7 with equal lists
                    // gives false, so the state is still replaced and the stage view updated, but
                    // the page is not redrawn.
                    boolean changed = previous.revision != item.revision || !CommonUtils.areEqual(previous.albums, item.albums);
                    activity.poolState = item;
                    activity.updateStageView();
                    // The album page is redrawn only while the user is on the library screen with
                    // the pool source, so a change seen elsewhere just updates state.
                    if (changed && activity.currentScreen == ViewMode.LIBRARY && activity.libraryMode == ListSource.POOL) {
                        activity.showAlbumPage(activity.poolState.albums, true, false);
                    }
                }
            }
            case 6 -> {
                MainActivityCallback mainActivityCallback = (MainActivityCallback) this.firstArg;
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.secondArg;
                // Here the callback is firstArg and the client secondArg, the reverse of kinds 7
                // to 11; the list URL is the client's base URL with the configured list path
                // appended.
                mainActivityCallback.onResult(RemoteFileClient.fetchMounts(remoteFileClient.baseUrl + Config.listPath.getValue()));
            }
            case 7 -> {
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.firstArg;
                MainActivityCallback mainActivityCallback = (MainActivityCallback) this.secondArg;
                // Configured sources merged with mounted USB partitions, keyed by path.
                LinkedHashMap sourcesByPath = new LinkedHashMap();
                // Configured sources go in first, each keyed by its path, so a later source with
                // the same path replaces the earlier value.
                Iterator it = RemoteFileClient.fetchMounts(remoteFileClient.baseUrl + Config.sourcesPath.getValue()).iterator();
                while (it.hasNext()) {
                    SourceEntry source = (SourceEntry) it.next();
                    sourcesByPath.put(source.path, source);
                }
                Iterable usbSources = null;
                // A failed download leaves the snapshot bytes null, and then no USB entries are
                // added.
                byte[] snapshotBytes = RemoteFileClient.downloadBytes(remoteFileClient.baseUrl + Config.usbSnapshotPath.getValue());
                if (snapshotBytes != null) {
                    ArrayList mounted = new ArrayList();
                    try {
                        // The snapshot body is read as UTF-8 JSON; a missing snapshot, disks
                        // array, disk object or partitions array is skipped rather than treated as
                        // an error.
                        JSONObject snapshot = new JSONObject(new String(snapshotBytes, Encodings.UTF_8)).optJSONObject("snapshot");
                        if (snapshot != null) {
                            JSONArray disks = snapshot.optJSONArray("disks");
                            if (disks != null) {
                                int diskCount = disks.length();
                                for (int diskIndex = 0; diskIndex < diskCount; diskIndex++) {
                                    JSONObject disk = disks.optJSONObject(diskIndex);
                                    if (disk != null) {
                                        String ident = disk.optString("ident");
                                        JSONArray partitions = disk.optJSONArray("partitions");
                                        if (partitions != null) {
                                            int partitionCount = partitions.length();
                                            for (int partitionIndex = 0; partitionIndex < partitionCount; partitionIndex++) {
                                                JSONObject partition = partitions.optJSONObject(partitionIndex);
                                                // Only partitions whose status equals mounted and
                                                // that have a non-empty mount point become sources.
                                                if (partition != null && CommonUtils.areEqual(partition.optString("status"), "mounted")) {
                                                    String point = partition.optString("point");
                                                    point.getClass();
                                                    if (point.length() != 0) {
                                                        String label = partition.optString("label");
                                                        // A partition without a label is named after its
                                                        // disk's ident, e.g. ident sda with an empty label
                                                        // at /mnt/a gives the entry "USB · sda" for /mnt/a.
                                                        if (label.length() == 0) {
                                                            label = ident;
                                                        }
                                                        mounted.add(new SourceEntry("USB \u00b7 " + label, point));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                usbSources = mounted;
                            }
                        }
                    } catch (Exception e) {
                        // Whatever partitions were collected before the exception are kept; a
                        // failure to parse the body at all leaves that list empty.
                        usbSources = mounted;
                    }
                }
                // usbSources stays null when there was no download or no snapshot or disks object,
                // and is then replaced by the empty list.
                if (usbSources == null) {
                    usbSources = EmptyLists.INSTANCE;
                }
                // USB entries are added after the configured ones; a USB path equal to a
                // configured path replaces that entry's value, while LinkedHashMap keeps the key
                // at its first insertion position.
                Iterator it2 = usbSources.iterator();
                while (it2.hasNext()) {
                    SourceEntry source = (SourceEntry) it2.next();
                    sourcesByPath.put(source.path, source);
                }
                Collection sources = sourcesByPath.values();
                sources.getClass();
                // The map values are copied into a List for the callback, in insertion order.
                mainActivityCallback.onResult(kotlin.collections.CollectionsKt.toList(sources));
            }
            case 8 -> {
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.firstArg;
                MainActivityCallback mainActivityCallback = (MainActivityCallback) this.secondArg;
                List drives = null;
                byte[] drivesBytes = RemoteFileClient.downloadBytes(remoteFileClient.baseUrl + Config.drivesPath.getValue());
                ArrayList found = new ArrayList();
                // A failed download skips parsing, and the callback receives the empty found list
                // rather than null.
                if (drivesBytes != null) {
                    try {
                        JSONArray data = new JSONObject(new String(drivesBytes, Encodings.UTF_8)).optJSONArray("data");
                        // A body with no data array is treated as an empty array, giving an empty
                        // list.
                        if (data == null) {
                            data = new JSONArray();
                        }
                        int driveCount = data.length();
                        while (index < driveCount) {
                            JSONObject drive = data.optJSONObject(index);
                            if (drive != null) {
                                String driveId = drive.optString("drive_id");
                                // The id is taken from drive_id, falling back to id; an entry with
                                // neither is skipped.
                                if (driveId.length() == 0) {
                                    driveId = drive.optString("id");
                                }
                                driveId.getClass();
                                if (driveId.length() > 0) {
                                    String name = drive.optString("model");
                                    // The display name tries model, then name, then the id itself,
                                    // e.g. an entry holding only id d1 gives a DriveInfo with id
                                    // d1 and name d1.
                                    if (name.length() == 0) {
                                        name = drive.optString("name");
                                    }
                                    if (name.length() == 0) {
                                        name = driveId;
                                    }
                                    found.add(new DriveInfo(driveId, name));
                                }
                            }
                            index++;
                        }
                        drives = found;
                    } catch (Exception e) {
                        e.getMessage();
                        // On a parse exception the drives parsed before it are kept and delivered.
                        drives = found;
                    }
                }
                if (drives == null) {
                    drives = found;
                }
                mainActivityCallback.onResult(drives);
            }
            case 9 -> {
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.firstArg;
                ResultHandler callback = (ResultHandler) this.secondArg;
                Object result = EmptyLists.INSTANCE;
                byte[] itemBytes = RemoteFileClient.downloadBytes(remoteFileClient.baseUrl + Config.itemsPath.getValue());
                if (itemBytes != null) {
                    try {
                        PooledReader reader = new PooledReader(0, itemBytes);
                        // The items body is a varint record count followed by that many metadata
                        // records, read in order.
                        int count = (int) reader.readVarint();
                        // Initial capacity is capped at the body length, so a declared count of
                        // 1,000,000 in a 200-byte body allocates room for only 200 entries.
                        ArrayList entries = new ArrayList<>(Math.min(count, itemBytes.length));
                        while (index < count) {
                            entries.add(reader.readMetadata());
                            index++;
                        }
                        // The list is published only after every record is read; an exception
                        // midway leaves the result as the empty list and discards partial entries,
                        // unlike kinds 7 and 8.
                        result = entries;
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                callback.onResult(result);
            }
            case 10 -> {
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.firstArg;
                MainActivityCallback mainActivityCallback = (MainActivityCallback) this.secondArg;
                Object pool = null;
                byte[] poolBytes = RemoteFileClient.downloadBytes(remoteFileClient.baseUrl + Config.poolPath.getValue());
                if (poolBytes != null) {
                    try {
                        PooledReader reader = new PooledReader(0, poolBytes);
                        // The pool body starts with a revision varint, then the record count, then
                        // the records, read in that order.
                        long revision = reader.readVarint();
                        int count = (int) reader.readVarint();
                        ArrayList entries = new ArrayList<>(Math.min(count, poolBytes.length));
                        while (index < count) {
                            entries.add(reader.readMetadata());
                            index++;
                        }
                        pool = new PoolState(revision, entries);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // The callback receives null when the download fails or any read throws, and a
                // PoolState only when every record was read.
                mainActivityCallback.onResult(pool);
            }
            case 11 -> {
                RemoteFileClient remoteFileClient = (RemoteFileClient) this.firstArg;
                ResultHandler dacListCallback = (ResultHandler) this.secondArg;
                Object dacList = null;
                // The request is command 5 with an empty body, posted to the command path; a null
                // response from the post leads straight to a null result.
                byte[] request = CompatUtils.buildCommand(5, new byte[0]);
                byte[] response = RemoteFileClient.postBytes(remoteFileClient.baseUrl + Config.commandPath.getValue(), request);
                if (response != null) {
                    byte[] payload = null;
                    try {
                        // Response: type 5, one skipped value, then a length-prefixed payload.
                        PooledReader reader = new PooledReader(0, response);
                        if (((int) reader.readVarint()) == 5) {
                            reader.readVarint();
                            int length = (int) reader.readVarint();
                            // The payload is copied only when the length is non-negative and fits
                            // in the response: e.g. reader position 3 with length 10 in a 12-byte
                            // response gives end 13, which exceeds 12, so payload stays null.
                            if (length >= 0) {
                                int start = reader.position;
                                int end = length + start;
                                if (end <= response.length) {
                                    ValueConverter.checkRangeEnd(end, response.length);
                                    payload = Arrays.copyOfRange(response, start, end);
                                    payload.getClass();
                                }
                            }
                        }
                    } catch (Exception e) {
                        payload = null;
                    }
                    if (payload != null) {
                        try {
                            // A decode failure leaves dacList null as well.
                            dacList = CompatUtils.decode(payload);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                // The callback runs once in every case, receiving null whenever the post, the
                // header checks or the decode failed.
                dacListCallback.onResult(dacList);
            }
            case 12 -> {
                WebSocketClient webSocketClient = (WebSocketClient) this.firstArg;
                byte[] frame = (byte[]) this.secondArg;
                BufferedOutputStream outputStream = webSocketClient.outputStream;
                // With no open output stream the frame is dropped without an error.
                if (outputStream != null) {
                    try {
                        // A write failure is swallowed after reading its message, so the caller is
                        // not told the frame was lost.
                        webSocketClient.writeFrame(outputStream, 2, frame);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            // Any kind not handled above treats firstArg as a TypefaceCallback and secondArg as
            // the Typeface to deliver; a wrong kind value surfaces here as a ClassCastException.
            default -> ((TypefaceCallback) this.firstArg).onTypeface((Typeface) this.secondArg);
        }
    }
}
