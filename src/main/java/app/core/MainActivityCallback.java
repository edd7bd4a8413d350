/*
 * Routes MainActivity callbacks through one class, with the constructor's kind picking the branch
 * that both dispatch and onResult run. dispatch takes two arguments: spectrum bytes for both
 * spectrum views, a connection flag, or an album tapped in the library list. onResult takes one
 * result, which may be a loaded list, a cover bitmap, a host event, a saved playlist, a pool
 * state, an album to check against favorites, or a track index to play. Most results are handed to
 * the UI thread through runOnUiThread or View.post rather than applied where they arrive. Playing
 * a track either queues a TrackLoad on the repository executor in CD mode or sends a framed
 * request over the WebSocket client.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;

import com.prilavex.tv.SpectrumView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import kotlin.Unit;

// Callback shared by several MainActivity actions; kind selects which one runs.
public final class MainActivityCallback implements ResultHandler {
    /**
     * Activity whose views, state fields and helpers every branch reads or changes.
     */
    public final com.prilavex.tv.MainActivity activity;
    /**
     * Branch selector, fixed at construction; onResult uses 0, 1, 3, 6 to 12 and a default, while
     * dispatch uses 2, 4 and a default.
     */
    public final int kind;
    /**
     * One instance serves a single kind, so a separate object is made for each action.
     */
    public MainActivityCallback(com.prilavex.tv.MainActivity activity, int kind) {this.kind = kind; this.activity = activity;}
    /**
     * Two-argument entry: kind 2 feeds spectrum data, kind 4 applies the connection state on the UI
     * thread, and any other kind handles an album chosen from the library list.
     */
    public Object dispatch(Object arg0, Object arg1) {
        switch (kind) {
            case 2: {
                byte[] bytes = (byte[]) arg0;
                int offset = (Integer) arg1;
                // The uninitialized checks only cover the view fields; arg0 and arg1 are cast
                // without null checks, so a null offset fails on unboxing.
                SpectrumView spectrumView = activity.fullSpectrumView;
                if (spectrumView == null) {
                    ThrowHelper.throwUninitialized("fullSpectrumView");
                    spectrumView = null;
                }
                // The full and mini views get the same offset and bytes, so both show one spectrum.
                spectrumView.setSpectrumData(offset, bytes);
                SpectrumView spectrumView2 = activity.miniSpectrumView;
                if (spectrumView2 == null) {
                    ThrowHelper.throwUninitialized("miniSpectrumView");
                    spectrumView2 = null;
                }
                spectrumView2.setSpectrumData(offset, bytes);
                return Unit.INSTANCE;
            }
            case 4: {
                boolean connected = (Boolean) arg0;
                // The flag is only captured here, and ConnectionChangeAction applies it on the UI
                // thread.
                activity.runOnUiThread(new ConnectionChangeAction(activity, connected));
                return Unit.INSTANCE;
            }
            default: {
                int position = (Integer) arg0;
                AlbumItem album = (AlbumItem) arg1;
                RemoteFileClient client = activity.albumRepository;
                // Opening an album from the library leaves CD mode, which later makes onResult
                // kind 7 send WebSocket requests instead of CD track loads.
                activity.cdModeActive = false;
                LibraryState libraryState = activity.libraryState;
                if (libraryState == null) {
                    ThrowHelper.throwUninitialized("libraryState");
                    libraryState = null;
                }
                // The source tab, page and focus key are saved before any detail is opened, so the
                // list can later be restored to this album.
                libraryState.sourceOrdinal = activity.libraryMode.ordinal();
                LibraryState libraryState2 = activity.libraryState;
                if (libraryState2 == null) {
                    ThrowHelper.throwUninitialized("libraryState");
                    libraryState2 = null;
                }
                libraryState2.page = activity.libraryPage;
                List<String> tracks = album.tracks;
                String key = album.path;
                // An album with no path gets an artist:title key instead, for example artist "X"
                // and title "Y" give "X:Y".
                libraryState2.focusKey = key.length() == 0 ? album.artist + ":" + album.title : key;
                // Albums outside the favorites tab open straight away with no repository load.
                if (activity.libraryMode != ListSource.FAVORITES) {
                    activity.openAlbumDetail(position, album);
                    return Unit.INSTANCE;
                }
                // A favorite opens at once only when no track title is blank and some duration is known
                incomplete:
                {
                    if (!tracks.isEmpty()) {
                        nextTrack:
                        for (String title : tracks) {
                            for (int i = 0; i < title.length(); i++) {
                                char ch = title.charAt(i);
                                // A title counts as filled once it has one char that is neither
                                // Java whitespace nor a Unicode space char; an empty title has
                                // none and so counts as blank.
                                if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                                    continue nextTrack;
                                }
                            }
                            // A blank title jumps past the duration check, so the album falls
                            // through to the loading branches below.
                            break incomplete;
                        }
                        List durations = album.durations;
                        for (Object duration : durations) {
                            // For example, durations [0, 0, 215000] open the album at once, while
                            // all zeros fall through to the loads below.
                            if (((Number) duration).longValue() > 0L) {
                                activity.openAlbumDetail(position, album);
                                return Unit.INSTANCE;
                            }
                        }
                    }
                }
                // A favorite that has tracks but failed the checks still opens now, and SaveAction
                // receives the loaded entry for the same key.
                if (!tracks.isEmpty()) {
                    activity.openAlbumDetail(position, album);
                    client.loadEntryAsync(key, new SaveAction(activity, key, album));
                    return Unit.INSTANCE;
                }
                // With no tracks at all, nothing is opened yet and RetryAction is given the album
                // and position to use once the entry loads.
                client.loadEntryAsync(key, new RetryAction(activity, album, position));
                return Unit.INSTANCE;
            }
        }
    }
    @Override
    public Object onResult(Object item) {
        // Any Throwable from a branch, including the checked exception that
        // ByteArrayOutputStream.write declares in kind 7, is rethrown unchanged.
        try {
            switch (kind) {
                case 0: {
                    List listItem = (List) item;
                    // List results for kinds 0, 9, 11, 12 and the default all use ListUpdate, and
                    // only its third argument (3, 4, 0, 1, 2) differs between them.
                    activity.runOnUiThread(new ListUpdate(activity, listItem, 3));
                    return Unit.INSTANCE;
                }
                case 1: {
                    Bitmap bitmap = (Bitmap) item;
                    if (bitmap != null) {
                        View view = activity.detailCover;
                        if (view == null) {
                            ThrowHelper.throwUninitialized("detailCover");
                            view = null;
                        }
                        // Posting to detailCover queues the bitmap on that view's thread; a null
                        // bitmap is ignored.
                        view.post(new TaskRunnable(activity, 1, bitmap));
                    } else {
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    HostEvent event = (HostEvent) item;
                    activity.runOnUiThread(new TaskRunnable(activity, 4, event));
                    return Unit.INSTANCE;
                }
                case 6: {
                    AlbumItem currentAlbum = (AlbumItem) item;
                    // Albums with an empty path skip the favorite lookup and produce no callback.
                    if (currentAlbum.path.length() != 0) {
                        boolean isFavoriteTab = activity.libraryMode == ListSource.FAVORITES;
                        ResultCallback favoriteCheckListener = new ResultCallback(activity, isFavoriteTab, currentAlbum);
                        RemoteFileClient repo = activity.albumRepository;
                        if (!isFavoriteTab) {
                            if (currentAlbum.path.length() != 0) {
                                // FavoriteTask gets true when the current tab is not favorites and
                                // false when it is, and the listener is told which tab it was.
                                repo.executor.execute(new FavoriteTask(currentAlbum.path, repo, true, favoriteCheckListener));
                            } else {
                                favoriteCheckListener.deliver(Boolean.FALSE);
                            }
                        } else {
                            if (currentAlbum.path.length() != 0) {
                                repo.executor.execute(new FavoriteTask(currentAlbum.path, repo, false, favoriteCheckListener));
                            } else {
                                favoriteCheckListener.deliver(Boolean.FALSE);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    int trackIndex = (Integer) item;
                    if (activity.cdModeActive) {
                        PlaylistInfo loadedPlaylist = activity.playlistInfo;
                        if (loadedPlaylist != null) {
                            // getOrNull returns null for an index outside cachedAlbums, so an
                            // out-of-range index shows no toast and loads nothing.
                            CdTrack track = (CdTrack) kotlin.collections.CollectionsKt.getOrNull(activity.cachedAlbums, trackIndex);
                            if (track != null) {
                                int trackNumber = track.index;
                                // The toast shows the CdTrack's own index rather than the list
                                // position passed in.
                                activity.showTopToast(2200L, UiStrings.translateFormat("cd_playing_track", trackNumber));
                                RemoteFileClient repo = activity.albumRepository;
                                String playlistId = loadedPlaylist.id;
                                ThrowHelper parentFlow = new ThrowHelper();
                                // A fresh ThrowHelper is passed into the load, and the stage is
                                // shown right after queueing without waiting for the load.
                                repo.executor.execute(new TrackLoad(repo, parentFlow, playlistId, trackNumber, 2));
                                activity.showStage();
                            }
                        }
                    } else {
                        AlbumItem currentTrack = activity.currentTrack;
                        if (currentTrack != null) {
                            ByteArrayOutputStream message;
                            // A non-negative poolPlayingIndex means playback comes from the pool,
                            // so the request names the pool index instead of a track path.
                            if (activity.poolPlayingIndex >= 0) {
                                WebSocketClient wsClient = activity.wsClient;
                                if (wsClient == null) {
                                    ThrowHelper.throwUninitialized("wsClient");
                                    wsClient = null;
                                }
                                int requestId = wsClient.nextRequestId();
                                int srcIndex = activity.poolPlayingIndex;
                                // Frame for the pool case: request id and type 10, then the pool
                                // index and the track index.
                                message = CompatUtils.newFrame(requestId, 10);
                                CompatUtils.writeValue(message, srcIndex);
                                CompatUtils.writeValue(message, trackIndex);
                                byte[] byteArray = message.toByteArray();
                                wsClient.send(byteArray);
                            } else {
                                WebSocketClient wsClient = activity.wsClient;
                                if (wsClient == null) {
                                    ThrowHelper.throwUninitialized("wsClient");
                                    wsClient = null;
                                }
                                int requestId2 = wsClient.nextRequestId();
                                String trackKey = currentTrack.path;
                                message = CompatUtils.newFrame(requestId2, 12);
                                // The path is written as a UTF-8 length followed by its bytes, so
                                // "ab" writes 2, then two bytes, then the track index.
                                byte[] bytes = trackKey.getBytes(Encodings.UTF_8);
                                CompatUtils.writeValue(message, bytes.length);
                                message.write(bytes);
                                CompatUtils.writeValue(message, trackIndex);
                                byte[] byteArray2 = message.toByteArray();
                                wsClient.send(byteArray2);
                            }
                            // Nothing is sent and the stage stays hidden when no current track is
                            // set.
                            activity.showStage();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    PlaylistInfo savedPlaylist = (PlaylistInfo) item;
                    activity.runOnUiThread(new TaskRunnable(activity, 3, savedPlaylist));
                    return Unit.INSTANCE;
                }
                case 9: {
                    List listItem = (List) item;
                    activity.runOnUiThread(new ListUpdate(activity, listItem, 4));
                    return Unit.INSTANCE;
                }
                case 10: {
                    PoolState playedItem = (PoolState) item;
                    // A null pool state is ignored, so the UI keeps its previous state.
                    if (playedItem != null) {
                        activity.runOnUiThread(new TaskRunnable(activity, 5, playedItem));
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
                case 11: {
                    List listItem = (List) item;
                    activity.runOnUiThread(new ListUpdate(activity, listItem, 0));
                    return Unit.INSTANCE;
                }
                case 12: {
                    List artists = (List) item;
                    activity.runOnUiThread(new ListUpdate(activity, artists, 1));
                    return Unit.INSTANCE;
                }
                default: {
                    List items = (List) item;
                    // A null list is ignored in the default case only; kinds 0, 9, 11 and 12 pass
                    // their list on unchecked.
                    if (items != null) {
                        activity.runOnUiThread(new ListUpdate(activity, items, 2));
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from ByteArrayOutputStream.write) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
