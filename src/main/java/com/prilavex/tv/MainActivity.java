/*
 * Runs the single TV screen of a remote music player. It finds a host on the local network with
 * DNS-SD, connects a WebSocket client to that host for playback control and state, and fetches
 * album lists, covers and lyrics through a RemoteFileClient. The window switches between a
 * search/connect view, a playback stage, a paged library and a full-screen spectrum, tracked in
 * currentScreen, with overlays for settings, scan progress, zen, DAC choice and shutdown on top.
 * Background results come back through callback objects, and timed work is posted on mainHandler
 * as numbered MainActivityAction and MainActivityTicker runnables. Commands leave as binary frames
 * built with CompatUtils, and playbackState is patched locally so labels change at once.
 */
package com.prilavex.tv;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;

import app.core.ActionClickListener;
import app.core.MainActivityCallback;
import app.core.AlbumItem;
import app.core.AlbumListAdapter;
import app.core.DriveInfo;
import app.core.AlbumsCallback;
import app.core.BackCallback;
import app.core.Bars23;
import app.core.Bars26;
import app.core.Bars30;
import app.core.BarsPre23;
import app.core.ClickListener;
import app.core.CompatUtils;
import app.core.ConnectAction;
import app.core.ContentRequest;
import app.core.ContextListener;
import app.core.UiLanguage;
import app.core.DacInfo;
import app.core.EditorActionListener;
import app.core.EmptyLists;
import app.core.Encodings;
import app.core.FocusChangeListener;
import app.core.HandshakeHeaders;
import app.core.HostActivity;
import app.core.UnknownModeException;
import app.core.PoolState;
import app.core.KeyListener;
import app.core.LanguageDefaults;
import app.core.LibraryState;
import app.core.ListSource;
import app.core.LyricLine;
import app.core.MainActivityAction;
import app.core.MainActivityTicker;
import app.core.ModeHelper;
import app.core.ModelExtras;
import app.core.ModelProvider;
import app.core.ViewModelStore;
import app.core.OverlayShowTask;
import app.core.PageCallback;
import app.core.PageClickListener;
import app.core.AlbumPageLoader;
import app.core.PlaybackPosition;
import app.core.PlaybackState;
import app.core.PlaylistInfo;
import app.core.RemoteFileClient;
import app.core.RequestTask;
import app.core.ResultCallback;
import app.core.SavedStateProvider;
import app.core.ScanProgress;
import app.core.ScrollToRunnable;
import app.core.ServiceDiscoveryListener;
import app.core.EngineMode;
import app.core.Palette;
import app.core.StateViewModelFactory;
import app.core.Strings;
import app.core.SystemBarsHelper;
import app.core.TaskRunnable;
import app.core.TrackListAdapter;
import app.core.TrackLoad;
import app.core.UiStrings;
import app.core.ValueConverter;
import app.core.ValuePair;
import app.core.ViewMode;
import app.core.WebSocketClient;
import app.core.WsConnectTask;

public final class MainActivity extends HostActivity {
    /** The auto-saver delays in seconds that the setting steps through; 0 is off. */
    public static final int[] autoSaverSecondsOptions = {0, 15, 30, 60, 120};
    public FrameLayout pixelShiftContainer;
    public FrameLayout stageContainer;
    public LinearLayout libraryContainer;
    public FrameLayout fullSpectrumContainer;
    public SpectrumView fullSpectrumView;
    public LinearLayout fullSpectrumTopBar;
    public FrameLayout specBrandTrack;
    public TextView specBrandText;
    public TextView specTrackText;
    public TextView specMetaText;
    public SpectrumView miniSpectrumView;
    public FrameLayout settingsDrawerOverlay;
    public FrameLayout stormOverlay;
    public FrameLayout zenOverlay;
    public FrameLayout shutdownDialogOverlay;
    public FrameLayout dacDialogOverlay;
    public TextView dacDialogTitle;
    public LinearLayout dacListContainer;
    public TextView topToastBanner;
    public TextView cornerToastBadge;
    public LinearLayout searchContainer;
    public TextView stageStatusRight;
    public ImageView stageCover;
    public TextView stageAudioBadge;
    public TextView stageTrackTitle;
    public TextView stageAlbumTitle;
    public LinearLayout stageLyricBox;
    public View lyricSpacer;
    public TextView lyricCurrent;
    public TextView lyricNext;
    public ProgressBar stageProgressBar;
    public TextView stageTimeCur;
    public TextView stageTimeTotal;
    public Button btnStageLibrary;
    public Button btnStagePrev;
    public Button btnStagePlayPause;
    public Button btnStageNext;
    public Button btnStageSpectrum;
    public Button btnStageSettings;
    public Button tabPool;
    public Button tabAlbums;
    public Button tabCd;
    public Button tabExt;
    public Button tabNas;
    public Button tabFavorites;
    public Button btnLibBackStage;
    public LinearLayout paginationBar;
    public Button btnPrevPage;
    public TextView pageInfoText;
    public Button btnNextPage;
    public LinearLayout albumWallRow;
    public RecyclerView albumGridRecycler;
    public LinearLayout libraryEmptyBox;
    public TextView libraryEmptyText;
    public Button btnLibRetry;
    public ScrollView pageNavScroll;
    public LinearLayout pageNavContainer;
    public LinearLayout trackDetailPanel;
    public ImageView detailCover;
    public TextView detailAlbumTitle;
    public TextView detailAlbumMeta;
    public RecyclerView trackListRecycler;
    public AlbumListAdapter albumGridAdapter;
    public TrackListAdapter trackListAdapter;
    public TextView settingsTitle;
    public Button setPalette;
    public Button setGrid;
    public Button setAutoSaver;
    public Button setPlayMode;
    public Button setCacheMode;
    public Button setFullBit;
    public Button setLoopMode;
    public Button setShuffle;
    public Button setLanguage;
    public Button setDacSwitch;
    public Button setSwitchHost;
    public Button setZenMode;
    public Button setShutdownHost;
    public TextView stormText;
    public ProgressBar stormProgressBar;
    public TextView zenHintText;
    public TextView shutdownTitle;
    public TextView shutdownMsg;
    public Button btnShutdownCancel;
    public Button btnShutdownConfirm;
    public TextView statusText;
    public ProgressBar progressBar;
    public LinearLayout manualInputContainer;
    public EditText ipInput;
    public Button connectBtn;
    public Button retryBtn;
    public NsdManager nsdManager;
    public WebSocketClient wsClient;
    /**
     * Holds the HTTP base URL, the cover cache and its own executor. Every album, cover and lyric
     * request in this class goes through it, and connectToHost repoints it at a new host.
     */
    public final RemoteFileClient albumRepository;
    public WifiManager.MulticastLock multicastLock;
    public ServiceDiscoveryListener discoveryListener;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     * onDestroy shuts it down.
     */
    public final ExecutorService backgroundExecutor;
    /**
     * Discovery state flags. startDiscovery resets both to false before each new search begins.
     */
    public final AtomicBoolean discoveryRunning;
    public final AtomicBoolean multicastAcquired;
    /**
     * Handler on the main looper. Toasts, the auto-saver, the discovery timeout and the tickers
     * are all posted here, so onDestroy can cancel every one of them in a single call.
     */
    public final Handler mainHandler;
    /**
     * Which top-level view is showing. Key handling, the auto-saver and onResume all branch on
     * this value.
     */
    public ViewMode currentScreen;
    /**
     * Library source that is shown now. Together with libraryPage it decides whether showLibrary
     * counts a call as a switch.
     */
    public ListSource libraryMode;
    /**
     * Host text as "name" or "name:port", an IPv6 name in brackets. connectToHost drops the port when it is 80.
     */
    public String currentHost;
    public boolean signalLocked;
    /**
     * Refresh rate of the chosen display mode, never below 30. The status line shows it.
     */
    public int refreshRateHz;
    /**
     * Seconds of idle time on the stage before autoSaverRunnable fires. A value of 0 or less turns
     * the auto-saver off.
     */
    public int autoSaverSeconds;
    public boolean fullBitEnabled;
    /**
     * Step counter fields. No code in this class reads or writes them.
     */
    public int stepCount;
    public long stepTime;
    public ObjectAnimator breathAnimator;
    /**
     * Last known player state. Incoming messages and local changes such as volume and cache mode
     * replace it with new copies instead of changing it in place.
     */
    public PlaybackState playbackState;
    /**
     * Album list for the source at ordinal 0, sliced into pages locally. updateStageView also uses
     * it to look up the playing album by playbackState.albumIndex.
     */
    public PoolState poolState;
    public List favoritesAlbums;
    public List extAlbums;
    public List nasAlbums;
    /**
     * Album lists already resolved for the external and NAS sources. showLibrary draws them at
     * once while it fetches fresh ones from extAlbums and nasAlbums.
     */
    public List extAlbumsShown;
    public List nasAlbumsShown;
    /**
     * One-shot album title to scroll to after a page is drawn. scrollToPendingAlbum clears it
     * whenever it is set.
     */
    public String pendingAlbumTitle;
    /**
     * Library position handed out by ModelProvider. showLibrary writes the source ordinal and page
     * into it on every call.
     */
    public LibraryState libraryState;
    public List cdAlbums;
    public PlaylistInfo playlistInfo;
    public List cachedAlbums;
    public boolean cdModeActive;
    /**
     * DAC entries from the host. Reset to empty on every connectToHost call.
     */
    public List dacResults;
    public View settingsFocusReturn;
    public View stageFocusMemory;
    /**
     * Time of the last accepted volume key press, in elapsedRealtime milliseconds. Used for the 85
     * ms throttle.
     */
    public long lastVolumeKeyTime;
    /**
     * Which scan the storm overlay is showing: 1 or 2 while active, 0 otherwise. Kind 1 makes the
     * album cache refresh when the scan ends.
     */
    public int stormKind;
    /**
     * Zero-based page index. Pages hold 40 albums each.
     */
    public int libraryPage;
    /**
     * Number of albums in the list last passed to showAlbumPage. Page counts and page buttons are
     * derived from it.
     */
    public int albumCount;
    public List lyricLines;
    /**
     * Keys that stop repeated loads: lyrics load only when "albumId#trackIndex" changes, and the
     * cover loads only when its URL, or "default", changes.
     */
    public String lastLyricKey;
    public String coverKey;
    public AlbumItem currentTrack;
    /**
     * Absolute pool position of the album opened in detail. It is -1 when the open album came from
     * any source other than ordinal 0.
     */
    public int poolPlayingIndex;
    public boolean stormActive;
    /**
     * Runnables kept in final fields so the same instance can be removed from mainHandler before
     * it is posted again. A second post therefore restarts the delay instead of running twice.
     */
    public final MainActivityAction brandScrollRunnable;
    public final MainActivityAction cornerToastHideRunnable;
    public final MainActivityAction topToastHideRunnable;
    public final MainActivityTicker startupTicker;
    public final MainActivityAction autoSaverRunnable;
    public final MainActivityTicker periodicTicker;
    public final MainActivityAction discoveryTimeoutRunnable;

    /**
     * Runs before onCreate, so it only sets defaults and registers listeners. Views are still null
     * here, and no method that touches views may be called from the constructor.
     */
    public MainActivity() {
        savedStateController.registry.registerProvider("androidx:appcompat", new SavedStateProvider(this));
        addContextListener(new ContextListener(this));
        albumRepository = new RemoteFileClient();
        backgroundExecutor = Executors.newSingleThreadExecutor();
        discoveryRunning = new AtomicBoolean(false);
        multicastAcquired = new AtomicBoolean(false);
        mainHandler = new Handler(Looper.getMainLooper());
        currentScreen = ViewMode.SEARCH;
        libraryMode = ListSource.POOL;
        // Starting host comes from HandshakeHeaders. onCreate later fills the IP field from the
        // saved "last_host" value when one exists.
        currentHost = (String) HandshakeHeaders.defaultHost.getValue();
        refreshRateHz = 60;
        autoSaverSeconds = 30;
        playbackState = new PlaybackState(new PlaybackPosition(0L, 0L, false, 0, 0L, 0L, 127), 0, 0, 0, 0, 0, 0, 100,
                0, 0, 0, 0, false, 0, false, 0L, 0L, 0, null, false, 0L);
        // Every list starts as the same shared empty list. Code that replaces these lists assigns
        // new lists and does not add to the old ones.
        EmptyLists empty = EmptyLists.INSTANCE;
        poolState = new PoolState(0L, empty);
        favoritesAlbums = empty;
        extAlbums = empty;
        nasAlbums = empty;
        extAlbumsShown = empty;
        nasAlbumsShown = empty;
        cdAlbums = empty;
        cachedAlbums = empty;
        dacResults = empty;
        lyricLines = empty;
        lastLyricKey = "";
        coverKey = "";
        poolPlayingIndex = -1;
        brandScrollRunnable = new MainActivityAction(this, 6);
        cornerToastHideRunnable = new MainActivityAction(this, 7);
        topToastHideRunnable = new MainActivityAction(this, 8);
        startupTicker = new MainActivityTicker(this, 0);
        autoSaverRunnable = new MainActivityAction(this, 9);
        periodicTicker = new MainActivityTicker(this, 1);
        discoveryTimeoutRunnable = new MainActivityAction(this, 10);
    }

    /**
     * Builds a DAC label from the name plus the sample rate. Whole kHz values print without
     * decimals: 48000 gives "Name (48kHz)". Other values get one decimal: 44100 gives "Name
     * (44.1kHz)", or "Name (44.1kHz DSD)" when dsd is set. A rate of 0 or less gives just the
     * name, and then the DSD tag is dropped too.
     */
    public static String formatDacName(DacInfo entry) {
        String sampleRate;
        String format;
        int sr = entry.sampleRate;
        if (sr > 0) {
            if (sr % 1000 == 0) {
                sampleRate = sr / 1000 + "kHz";
            } else {
                // Locale.US keeps the decimal point a dot whatever the device language is.
                sampleRate = String.format(Locale.US, "%.1fkHz", sr / 1000.0);
            }
        } else {
            sampleRate = "";
        }
        String native_ = entry.dsd ? " DSD" : "";
        if (sampleRate.length() > 0) {
            format = entry.name + " (" + sampleRate + native_ + ")";
        } else {
            format = entry.name;
        }
        return format;
    }

    public static String formatHostAddress(String bare, int port) {
        String fixed = Strings.substringBefore(bare, '%');
        // IPv6 literals need brackets
        if (fixed.indexOf(':', 0) >= 0 && (fixed.length() <= 0 || !ValueConverter.charEquals(fixed.charAt(0), '[', false))) {
            fixed = "[" + fixed + "]";
        }
        if (port == 80 || port <= 0) {
            return fixed;
        }
        return fixed + ":" + port;
    }

    /**
     * Formats milliseconds as minutes and two-digit seconds, with negative input clamped to zero.
     * 125000 gives "2:05", and 3723000 gives "62:03" because there is no hour field.
     */
    public static String formatTime(long ms) {
        long sec = ms / 1000L;
        if (sec < 0L) {
            sec = 0L;
        }
        long m = sec / 60L;
        long s = sec % 60L;
        return String.format("%d:%02d", m, s);
    }

    /**
     * Ceiling division by the page size of 40, with a minimum of one page. 0 albums gives 1 page,
     * 40 gives 1, 41 gives 2, and 81 gives (81 + 39) / 40 = 3.
     */
    public static int pageCountFor(int count) {
        return count > 0 ? ((count + 39) / 40) : 1;
    }

    /**
     * Asks the repository for the ordinal-0 album list on its executor. The result comes back
     * through the MainActivityCallback with code 10.
     */
    public final void refreshAlbums() {
        MainActivityCallback result = new MainActivityCallback(this, 10);
        RemoteFileClient remoteFileClient = albumRepository;
        remoteFileClient.executor.execute(new TaskRunnable(remoteFileClient, 10, result));
    }

    /**
     * Moves focus to the tab that matches libraryMode. The CD, external and NAS tabs can be
     * hidden, so a hidden tab falls back to the first tab. This keeps requestFocus from being
     * called on a view that is not showing.
     */
    public final void focusActiveTab() {
        View target;
        switch (libraryMode.ordinal()) {
            case 0:
                target = tabPool;
                break;
            case 1:
                target = tabAlbums;
                break;
            case 2:
                target = tabCd.getVisibility() == View.VISIBLE ? tabCd : tabPool;
                break;
            case 3:
                target = tabExt.getVisibility() == View.VISIBLE ? tabExt : tabPool;
                break;
            case 4:
                target = tabNas.getVisibility() == View.VISIBLE ? tabNas : tabPool;
                break;
            case 5:
                target = tabFavorites;
                break;
            default:
                throw new UnknownModeException();
        }
        target.requestFocus();
    }

    public final void scrollAlbumGridToTop() {
        albumGridRecycler.scrollToPosition(0);
        // After the immediate reset, action 15 is posted 80 ms later, once the grid has laid out
        // its new items.
        albumGridRecycler.postDelayed(new MainActivityAction(this, 15), 80L);
    }

    /**
     * Shows scan progress while a kind-1 or kind-2 scan has a positive total and done is still
     * below total. Any other input, null included, ends an active overlay. Percent is clamped to
     * 0..99 so 100 only appears when the scan finishes: done 30 of total 120 shows 25%.
     */
    public final void updateStormOverlay(ScanProgress sp) {
        if (sp != null) {
            int kind = sp.kind;
            if (kind == 2 || kind == 1) {
                int total = sp.total;
                if (total > 0) {
                    int done = sp.done;
                    if (done < total) {
                        stormActive = true;
                        stormKind = kind;
                        // The total < 1 guard cannot trigger here because total > 0 was checked
                        // above, but it keeps the division safe if that check moves.
                        int percent = CompatUtils.clamp(CompatUtils.roundToInt(done * 100.0F / (total < 1 ? 1 : total)), 0, 99);
                        String key = kind == 2 ? "storm_loading" : "library_scanning";
                        stormText.setText(UiStrings.translateFormat(key, Integer.valueOf(percent)));
                        stormProgressBar.setProgress(percent);
                        stormOverlay.setVisibility(View.VISIBLE);
                        // The auto-saver is held off while the overlay is up. It is restarted
                        // below when the scan ends.
                        cancelAutoSaver();
                        return;
                    }
                }
            }
        }
        // Runs once per scan: stormActive is cleared at once, so later progress-free updates do
        // nothing. A finished kind-1 scan invalidates the repository cache, and a library screen
        // is sent back to the stage, which restarts the auto-saver itself.
        if (stormActive) {
            boolean shouldRefresh = stormKind == 1;
            stormActive = false;
            stormKind = 0;
            stormProgressBar.setProgress(100);
            stormOverlay.setVisibility(View.GONE);
            if (shouldRefresh) {
                albumRepository.clearEntryCache();
            }
            if (currentScreen == ViewMode.LIBRARY) {
                showStage();
                return;
            }
            scheduleAutoSaver();
        }
    }

    /**
     * Central library switch. It records source and page, resets the view to the album grid, and
     * then fills the grid by source ordinal. Some sources draw a list already held in memory and
     * request fresh data at the same time. Results for remote loads arrive later through
     * PageCallback, AlbumsCallback or MainActivityCallback. scrollTop and scrollToAlbum decide
     * where the grid lands once the albums are drawn.
     */
    public final void showLibrary(ListSource source, int page, boolean scrollTop, String scrollToAlbum) {
        // A call is a switch only when the source or the page differs. Re-showing the same page
        // keeps the cover cache and the scroll position.
        boolean sourceSwitch = !(source == libraryMode && page == libraryPage);
        libraryMode = source;
        // Negative pages are clamped to 0 before libraryState stores the value, so a saved page is
        // never negative.
        libraryPage = page < 0 ? 0 : page;
        libraryState.sourceOrdinal = source.ordinal();
        libraryState.page = libraryPage;
        pendingAlbumTitle = scrollToAlbum;
        trackDetailPanel.setVisibility(View.GONE);
        albumWallRow.setVisibility(View.VISIBLE);
        paginationBar.setVisibility(View.VISIBLE);
        pageNavScroll.setVisibility(source == ListSource.ALL_ALBUMS ? View.VISIBLE : View.GONE);
        RemoteFileClient remoteFileClient = albumRepository;
        if (sourceSwitch) {
            remoteFileClient.bitmapCache.evictAll();
            albumGridRecycler.scrollToPosition(0);
        }
        int ordinal = source.ordinal();
        // Ordinal 0 pages locally from poolState. When that list is still empty the grid draws
        // empty, the loading text covers it, and refreshAlbums fetches the list.
        if (ordinal == 0) {
            showAlbumPage(poolState.albums, true, scrollTop);
            if (poolState.albums.isEmpty()) {
                showEmptyState(UiStrings.translate("loading_albums"), false);
                refreshAlbums();
            }
            return;
        }
        // Ordinal 1 asks the repository for the requested page alone, so paging happens on the
        // remote side and the grid shows only the loading text until PageCallback answers.
        if (ordinal == 1) {
            showEmptyState(UiStrings.translate("loading_albums"), false);
            int requestedPage = libraryPage;
            PageCallback result = new PageCallback(requestedPage, this, scrollTop);
            remoteFileClient.executor.execute(new AlbumPageLoader(requestedPage, remoteFileClient, result));
            return;
        }
        EmptyLists empty = EmptyLists.INSTANCE;
        // Ordinal 2 has no paging and loads only the first entry of cdAlbums by its id. With no
        // entry, the empty state shows with the retry button.
        if (ordinal == 2) {
            cdModeActive = true;
            paginationBar.setVisibility(View.GONE);
            pageNavScroll.setVisibility(View.GONE);
            DriveInfo firstAlbum = (DriveInfo) (cdAlbums.isEmpty() ? null : cdAlbums.get(0));
            if (firstAlbum == null) {
                albumWallRow.setVisibility(View.VISIBLE);
                trackDetailPanel.setVisibility(View.GONE);
                albumGridAdapter.updateItems(empty, false, 0);
                showEmptyState(UiStrings.translate("cd_no_disc"), true);
                return;
            }
            albumWallRow.setVisibility(View.VISIBLE);
            trackDetailPanel.setVisibility(View.GONE);
            albumGridAdapter.updateItems(empty, false, 0);
            showEmptyState(UiStrings.translate("loading_albums"), false);
            MainActivityCallback result5 = new MainActivityCallback(this, 8);
            remoteFileClient.executor.execute(new RequestTask(firstAlbum.id, remoteFileClient, result5, 7));
            return;
        }
        // External and NAS sources need their source lists first. While those are empty only the
        // loading text shows and no request is made. Otherwise the last resolved list is drawn,
        // and a fresh resolve runs through AlbumsCallback with source code 1 or 2.
        if (ordinal == 3) {
            cdModeActive = false;
            if (extAlbums.isEmpty()) {
                showEmptyState(UiStrings.translate("loading_albums"), false);
                return;
            }
            if (!extAlbumsShown.isEmpty()) {
                showAlbumPage(extAlbumsShown, false, scrollTop);
            } else {
                showEmptyState(UiStrings.translate("loading_albums"), false);
            }
            AlbumsCallback result3 = new AlbumsCallback(1, this, scrollTop);
            if (extAlbums.isEmpty()) {
                result3.onResult(empty);
                return;
            }
            remoteFileClient.executor.execute(new RequestTask(extAlbums, remoteFileClient, result3, 6));
            return;
        }
        if (ordinal == 4) {
            cdModeActive = false;
            if (nasAlbums.isEmpty()) {
                showEmptyState(UiStrings.translate("loading_albums"), false);
                return;
            }
            if (!nasAlbumsShown.isEmpty()) {
                showAlbumPage(nasAlbumsShown, false, scrollTop);
            } else {
                showEmptyState(UiStrings.translate("loading_albums"), false);
            }
            AlbumsCallback result4 = new AlbumsCallback(2, this, scrollTop);
            if (nasAlbums.isEmpty()) {
                result4.onResult(empty);
                return;
            }
            remoteFileClient.executor.execute(new RequestTask(nasAlbums, remoteFileClient, result4, 6));
            return;
        }
        // Favorites always draw the cached list if there is one, then refetch through
        // AlbumsCallback with source code 0.
        if (ordinal == 5) {
            cdModeActive = false;
            if (!favoritesAlbums.isEmpty()) {
                showAlbumPage(favoritesAlbums, false, scrollTop);
            } else {
                showEmptyState(UiStrings.translate("loading_albums"), false);
            }
            AlbumsCallback result2 = new AlbumsCallback(0, this, scrollTop);
            remoteFileClient.executor.execute(new TaskRunnable(remoteFileClient, 9, result2));
            return;
        }
        throw new UnknownModeException();
    }

    /**
     * Opens the album at grid position index on the current page, so the absolute position is page
     * * 40 + index: page 2, index 3 gives 83. The cover for ordinal 0 is keyed by that absolute
     * position, and other sources use album.index. The try block exists because
     * ByteArrayOutputStream.write(byte[]) declares IOException, and rethrow passes it on
     * unchecked.
     */
    public final void openAlbumDetail(int index, AlbumItem album) {
        try {
            int absoluteIndex = libraryPage * 40 + index;
            List tracks = album.tracks;
            String displayTitle = album.title;
            if (tracks.isEmpty()) {
                // Album without a track list: ask the host to play it directly
                WebSocketClient webSocketClient = this.wsClient;
                int requestId = webSocketClient.nextRequestId();
                String albumId = album.path;
                // Frame layout: a type-12 header with a request id, the UTF-8 byte length of the
                // album id, the id bytes, then a 0 value. The length is taken from the encoded
                // bytes, not from the string length, so non-ASCII ids are framed correctly.
                ByteArrayOutputStream stream = CompatUtils.newFrame(requestId, 12);
                byte[] bytes = albumId.getBytes(Encodings.UTF_8);
                CompatUtils.writeValue(stream, bytes.length);
                stream.write(bytes);
                CompatUtils.writeValue(stream, 0L);
                webSocketClient.send(stream.toByteArray());
                showTopToast(2000L, displayTitle);
                showStage();
                return;
            }
            currentTrack = album;
            ListSource source = libraryMode;
            // Only ordinal-0 albums record a playing position. Every other source stores -1.
            poolPlayingIndex = source == ListSource.POOL ? absoluteIndex : -1;
            albumWallRow.setVisibility(View.GONE);
            paginationBar.setVisibility(View.GONE);
            trackDetailPanel.setVisibility(View.VISIBLE);
            detailAlbumTitle.setText(displayTitle);
            detailAlbumMeta.setText(UiStrings.translateFormat("tracks_count", Integer.valueOf(tracks.size())));
            // The default cover shows at once and is replaced when loadThumbnail answers through
            // MainActivityCallback code 1 with the 360-pixel image.
            detailCover.setImageResource(R.drawable.default_album_cover);
            int coverIndex = libraryMode != ListSource.POOL ? album.index : absoluteIndex;
            RemoteFileClient remoteFileClient = albumRepository;
            remoteFileClient.loadThumbnail(remoteFileClient.buildCoverUrl(coverIndex, album), 360, new MainActivityCallback(this, 1));
            TrackListAdapter adapter = trackListAdapter;
            List trackDetails = album.durations;
            // The adapter's lists are swapped directly and then it is notified. The track recycler
            // is posted action 2 afterwards, so that action runs after the new rows exist.
            adapter.titles = tracks;
            adapter.durations = trackDetails;
            adapter.observers.notifyChanged();
            trackListRecycler.post(new MainActivityAction(this, 2));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Labels are refreshed before the drawer becomes visible so it never shows stale values. Focus
     * moves to the first button in a posted action, after the drawer is laid out.
     */
    public final void openSettings() {
        refreshSettingsLabels();
        settingsDrawerOverlay.setVisibility(View.VISIBLE);
        cancelAutoSaver();
        setPalette.post(new MainActivityAction(this, 13));
    }

    /**
     * Rewrites every settings button label from the current state. The language choice, the
     * palette, the auto-saver seconds and the playbackState fields all feed in here, so call it
     * after changing any of them.
     */
    public final void refreshSettingsLabels() {
        Palette palette = fullSpectrumView.getCurrentPalette();
        String paletteName = UiStrings.language == UiLanguage.EN ? palette.englishName : palette.localName;
        setPalette.setText(UiStrings.translateFormat("set_palette", paletteName));
        setGrid.setText(UiStrings.translate(fullSpectrumView.getVfdGridEnabled() ? "set_grid_on" : "set_grid_off"));
        int seconds = autoSaverSeconds;
        setAutoSaver.setText(seconds <= 0 ? UiStrings.translate("set_saver_off") : UiStrings.translateFormat("set_saver_sec", Integer.valueOf(seconds)));
        setPlayMode.setText(UiStrings.translateFormat("set_playmode", playbackState.playMode == 1 ? "DAC-Perfect" : "Bit-Perfect"));
        setCacheMode.setText(UiStrings.translate(playbackState.ramCache ? "set_cache_ram" : "set_cache_stream"));
        setFullBit.setText(UiStrings.translate(fullBitEnabled ? "set_fullbit_on" : "set_fullbit_off"));
        int loopMode = playbackState.loopMode;
        // Loop mode 1 is single, 2 is album, 3 is all, and any other value reads as none.
        setLoopMode.setText(UiStrings.translateFormat("set_loop", loopMode != 1 ? loopMode != 2 ? loopMode != 3 ? UiStrings.translate("loop_none") : UiStrings.translate("loop_all") : UiStrings.translate("loop_album") : UiStrings.translate("loop_single")));
        setShuffle.setText(UiStrings.translate(playbackState.shuffle == 1 ? "set_shuffle_on" : "set_shuffle_off"));
        setLanguage.setText(UiStrings.translateFormat("set_lang", UiStrings.language.displayName));
    }

    /**
     * Starts two repository loads on its executor: one answered through MainActivityCallback code
     * 11 and one through MainActivityCallback code 12.
     */
    public final void loadSourceLists() {
        MainActivityCallback onPlaylistResult = new MainActivityCallback(this, 11);
        RemoteFileClient remoteFileClient = albumRepository;
        Executor executor = remoteFileClient.executor;
        executor.execute(new TaskRunnable(remoteFileClient, 7, onPlaylistResult));
        MainActivityCallback onFavorites = new MainActivityCallback(this, 12);
        executor.execute(new TaskRunnable(onFavorites, 6, remoteFileClient));
    }

    /**
     * Draws one page of albums after clamping libraryPage into range. Example: 85 albums on page 5
     * gives 3 pages, so the page becomes 2, start is 80 and end is min(120, 85) = 85, so 5 albums
     * show. An empty list gives 1 page and an empty slice, which shows "empty_list". The slice
     * start is passed to the adapter as the position of its first item.
     */
    public final void showAlbumPage(List albums, boolean switchMode, boolean scrollTop) {
        int totalAlbums = albums.size();
        this.albumCount = totalAlbums;
        int pages = pageCountFor(totalAlbums);
        // A page past the end moves to the last page only. libraryPage is assumed not to be
        // negative here, which showLibrary guarantees.
        if (libraryPage >= pages) {
            pages--;
            libraryPage = pages;
        }
        int start = libraryPage * 40;
        int size = albums.size();
        if (start > size) {
            start = size;
        }
        int end = start + 40;
        int size2 = albums.size();
        if (end > size2) {
            end = size2;
        }
        // subList is a view of the caller's list, so that list must not change while the adapter
        // holds the slice.
        List albumSlice = start < end ? albums.subList(start, end) : EmptyLists.INSTANCE;
        albumGridAdapter.updateItems(albumSlice, switchMode, start);
        updatePageNav();
        if (albumSlice.isEmpty()) {
            showEmptyState(UiStrings.translate("empty_list"), false);
            return;
        }
        libraryEmptyBox.setVisibility(View.GONE);
        // A scroll to the top wins over a pending album title, which then stays set until the next
        // draw that does not scroll to the top.
        if (scrollTop) {
            scrollAlbumGridToTop();
            return;
        }
        scrollToPendingAlbum();
    }

    /**
     * Refreshes the stage from playbackState: play button text, titles, the audio format badge,
     * the spectrum header and the status line. It reloads the cover and lyrics only when their
     * keys change, then redraws lyrics and progress. This makes it cheap to call on every state
     * message.
     */
    public final void updateStageView() {
        RemoteFileClient remoteFileClient = albumRepository;
        btnStagePlayPause.setText(UiStrings.translate(playbackState.position.playing ? "btn_pause" : "btn_play"));
        // The playing album and track are looked up by index in the ordinal-0 list. If either
        // lookup finds nothing, the placeholder titles show.
        AlbumItem album = (AlbumItem) CollectionsKt.getOrNull(poolState.albums, playbackState.albumIndex);
        List albumTracks;
        String title;
        if (album != null && (albumTracks = album.tracks) != null) {
            title = (String) CollectionsKt.getOrNull(albumTracks, playbackState.trackIndex);
        } else {
            title = null;
        }
        if (title != null && title.length() != 0) {
            stageTrackTitle.setText(title);
            stageAlbumTitle.setText(album.title);
        } else {
            stageTrackTitle.setText(UiStrings.translate("no_track"));
            stageAlbumTitle.setText(UiStrings.translate("no_album"));
        }
        PlaybackState state = this.playbackState;
        String driverLabel = state.playMode == 1 ? "DAC-Perfect" : "Bit-Perfect";
        int codec = state.codec;
        int sr = state.sampleRate;
        int bits = state.bitDepth;
        int dsdMode = state.dsdMode;
        String codecName;
        switch (codec) {
            case 1:
                codecName = "FLAC";
                break;
            case 2:
                codecName = "WAV";
                break;
            case 3:
                codecName = "AIFF";
                break;
            case 4:
                codecName = "DSF";
                break;
            case 5:
                codecName = "DFF";
                break;
            case 6:
                codecName = "MP3";
                break;
            case 7:
                codecName = "AAC";
                break;
            case 8:
                codecName = "ALAC";
                break;
            case 9:
                codecName = "VORBIS";
                break;
            case 10:
                codecName = "OPUS";
                break;
            case 11:
                codecName = "WV";
                break;
            case 12:
                codecName = "CUE";
                break;
            case 13:
                codecName = "SACD";
                break;
            default:
                codecName = "";
                break;
        }
        // 2.8224 MHz and above is a DSD stream
        boolean isDsd = sr >= 2822400;
        // Native mode (dsdMode 2) lists the codec, then DSD as a multiple of 44.1 kHz with the
        // rate in MHz, then "NATIVE DSD". Example: codec 4 at 5644800 Hz gives "DSF · DSD128 ·
        // 5.6MHz · NATIVE DSD". The multiple never shows below 64.
        String formatLabel;
        if (dsdMode == 2) {
            ArrayList parts = new ArrayList(4);
            if (codecName.length() > 0) {
                parts.add(codecName);
            }
            if (isDsd) {
                int multiplier = sr / 44100;
                double mhz = sr / 1E06;
                parts.add("DSD" + (multiplier < 64 ? 64 : multiplier));
                parts.add(String.format(Locale.US, "%.1fMHz", mhz));
            } else if (sr > 0) {
                parts.add(sr % 1000 == 0 ? sr / 1000 + "kHz" : String.format(Locale.US, "%.1fkHz", sr / 1000.0));
            }
            parts.add("NATIVE DSD");
            formatLabel = CollectionsKt.joinToString(parts, " · ", "", "", -1, "...", null);
        } else {
            ArrayList parts = new ArrayList(4);
            if (codecName.length() > 0) {
                parts.add(codecName);
            }
            if (isDsd) {
                int multiplier = sr / 44100;
                parts.add("DSD" + (multiplier >= 64 ? multiplier : 64));
            } else if (sr > 0) {
                if (bits > 0) {
                    parts.add(bits + "bit");
                }
                double khz = sr / 1000.0;
                parts.add(sr % 1000 == 0 ? sr / 1000 + "kHz" : String.format(Locale.US, "%.1fkHz", khz));
            }
            if (dsdMode == 1) {
                parts.add("DoP");
            } else if (dsdMode == 3) {
                parts.add("DSD→PCM");
            }
            if (driverLabel.length() > 0 && dsdMode != 1) {
                parts.add(driverLabel);
            }
            formatLabel = CollectionsKt.joinToString(parts, " · ", "", "", -1, "...", null);
        }
        // If no part was added, the badge falls back to the plain driver label.
        if (formatLabel.length() != 0) {
            driverLabel = formatLabel;
        }
        stageAudioBadge.setText(driverLabel);
        specBrandText.setTextColor(fullSpectrumView.getCurrentPalette().brandColor);
        if (title != null && title.length() != 0) {
            specTrackText.setText(title);
            specTrackText.setVisibility(View.VISIBLE);
            // The spectrum header puts a separator before the badge only when a track title shows
            // next to it.
            specMetaText.setText("·  ".concat(driverLabel));
        } else {
            specTrackText.setText("");
            specTrackText.setVisibility(View.GONE);
            specMetaText.setText(driverLabel);
        }
        updateStatusLine();
        // The cover URL is also the cover key. With no album the key is "default" and nothing is
        // fetched. The ResultCallback receives the key it was started with.
        String coverUrl = album != null ? remoteFileClient.buildCoverUrl(playbackState.albumIndex, album) : null;
        String coverId = coverUrl != null ? coverUrl : "default";
        if (!coverId.equals(coverKey)) {
            coverKey = coverId;
            stageCover.setImageResource(R.drawable.default_album_cover);
            if (coverUrl != null) {
                remoteFileClient.loadThumbnail(coverUrl, 480, new ResultCallback(this, coverId, 0));
            }
        }
        String albumId = album != null ? album.path : null;
        // Lyrics are keyed by album id and track index, for example "abc#3". An album with no id
        // gives "#3", so a change of track still clears the old lines.
        String lyricKey = (albumId != null ? albumId : "") + "#" + playbackState.trackIndex;
        if (!lyricKey.equals(lastLyricKey)) {
            lastLyricKey = lyricKey;
            EmptyLists empty = EmptyLists.INSTANCE;
            // Old lines are cleared before the new fetch starts, so the stage never shows another
            // track's lyrics while loading.
            lyricLines = empty;
            lyricCurrent.setText("");
            lyricNext.setText("");
            if (album != null) {
                String albumId2 = album.path;
                if (albumId2.length() > 0) {
                    int trackIdx = playbackState.trackIndex;
                    ResultCallback result = new ResultCallback(this, lyricKey, 1);
                    if (albumId2.length() == 0) {
                        result.onResult(empty);
                    } else {
                        remoteFileClient.executor.execute(new TrackLoad(albumId2, remoteFileClient, trackIdx, result));
                    }
                }
            }
        }
        updateLyrics();
    }

    /**
     * The left side shows native DSD, then bit-perfect when playMode is 0, and otherwise the
     * volume. The right side shows the display refresh rate with the measured spectrum fps, never
     * below 1, once signalLocked is set, and "…" before that.
     */
    public final void updateStatusLine() {
        int measured = CompatUtils.roundToInt(fullSpectrumView.getMeasuredFps());
        int fps = measured < 1 ? 1 : measured;
        PlaybackState state = playbackState;
        String left = state.dsdMode == 2 ? "NATIVE DSD" : state.playMode == 0 ? "BitPerfect" : "VOL " + state.volume + "%";
        String right = signalLocked ? refreshRateHz + "Hz (" + fps + "fps)" : "…";
        stageStatusRight.setText(left + "  ·  " + right);
    }

    /**
     * Any pending auto-saver is removed first, so each call restarts the countdown. It is posted
     * again only on the stage with a positive delay: 30 seconds becomes 30000 ms.
     */
    public final void scheduleAutoSaver() {
        mainHandler.removeCallbacks(autoSaverRunnable);
        int seconds = autoSaverSeconds;
        if (seconds > 0 && currentScreen == ViewMode.STAGE) {
            mainHandler.postDelayed(autoSaverRunnable, seconds * 1000L);
        }
    }

    /**
     * The pending hide is removed before the new one is posted, so the newest message gets its
     * full duration and an older timer cannot hide it early. showTopToast works the same way with
     * its own runnable.
     */
    public final void showCornerToast(long duration, String message) {
        mainHandler.removeCallbacks(cornerToastHideRunnable);
        cornerToastBadge.setText(message);
        cornerToastBadge.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(cornerToastHideRunnable, duration);
    }

    /**
     * The retry button is shown only where the caller asks for it, which is the no-disc case of
     * the CD source.
     */
    public final void showEmptyState(String text, boolean showRetry) {
        libraryEmptyText.setText(text);
        btnLibRetry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        libraryEmptyBox.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to host search with an error message. Discovery is stopped and the manual IP field
     * is shown instead, and focus goes to the connect button in a posted action 18.
     */
    public final void showSearchScreen(String msg) {
        currentScreen = ViewMode.SEARCH;
        stopDiscovery();
        cancelAutoSaver();
        stageContainer.setVisibility(View.GONE);
        libraryContainer.setVisibility(View.GONE);
        fullSpectrumContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(msg);
        statusText.setTextColor(Color.parseColor("#FF8A80"));
        manualInputContainer.setVisibility(View.VISIBLE);
        connectBtn.post(new MainActivityAction(this, 18));
    }

    public final void showTopToast(long duration, String message) {
        mainHandler.removeCallbacks(topToastHideRunnable);
        topToastBanner.setText(message);
        topToastBanner.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(topToastHideRunnable, duration);
    }

    /**
     * Restarts discovery from a clean state. The multicast lock is created once and kept for
     * reuse. A 5-second timeout runnable and background action 14 are started. Then NSD discovery
     * begins with a new listener. Failures in the lock or in NSD are caught and ignored, so
     * discovery problems never stop the screen from opening.
     */
    public final void startDiscovery() {
        stopDiscovery();
        discoveryRunning.set(false);
        multicastAcquired.set(false);
        try {
            if (this.multicastLock == null) {
                Object systemService = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager wifiManager = systemService instanceof WifiManager ? (WifiManager) systemService : null;
                WifiManager.MulticastLock lock = wifiManager != null ? wifiManager.createMulticastLock("sample_mdns_lock") : null;
                if (lock != null) {
                    // Without reference counting a single release frees the lock however many
                    // times it was acquired, which stopDiscovery relies on.
                    lock.setReferenceCounted(false);
                }
                this.multicastLock = lock;
            }
            WifiManager.MulticastLock multicastLock2 = this.multicastLock;
            if (multicastLock2 != null && !multicastLock2.isHeld()) {
                multicastLock2.acquire();
            }
        } catch (Exception e2) {
        }
        mainHandler.removeCallbacks(discoveryTimeoutRunnable);
        mainHandler.postDelayed(discoveryTimeoutRunnable, 5000L);
        backgroundExecutor.execute(new MainActivityAction(this, 14));
        ServiceDiscoveryListener discoveryListener2 = new ServiceDiscoveryListener(this);
        this.discoveryListener = discoveryListener2;
        try {
            // The listener is stored before this call, so stopDiscovery can stop it even if
            // discovery never started.
            nsdManager.discoverServices((String) HandshakeHeaders.serviceType.getValue(), NsdManager.PROTOCOL_DNS_SD, discoveryListener2);
        } catch (Exception e3) {
        }
    }

    /**
     * Cancels the brand scroll timer and its animator and puts the brand text back at its normal
     * position. showStage and showFullSpectrum call it before they start any new animation.
     */
    public final void cancelBreathing() {
        mainHandler.removeCallbacks(brandScrollRunnable);
        Animator breathAnimator2 = this.breathAnimator;
        if (breathAnimator2 != null) {
            breathAnimator2.cancel();
        }
        this.breathAnimator = null;
        TextView textView = specBrandText;
        if (textView != null) {
            textView.setTranslationX(0.0f);
        }
    }

    /**
     * The field is cleared before stopServiceDiscovery, so a second call does nothing instead of
     * stopping an unregistered listener, which NsdManager rejects with an exception.
     */
    public final void stopDiscovery() {
        ServiceDiscoveryListener listener = this.discoveryListener;
        this.discoveryListener = null;
        if (listener != null) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (Exception e2) {
            }
        }
        try {
            WifiManager.MulticastLock lock = this.multicastLock;
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Flips the cache flag locally and refreshes the labels before anything is sent, so the button
     * text changes at once. The wrapper rethrows the IOException that
     * ByteArrayOutputStream.write(byte[]) declares.
     */
    public final void toggleCacheMode() {
        try {
            PlaybackState state = this.playbackState;
            boolean nextCacheMode = !state.ramCache;
            this.playbackState = PlaybackState.copy(state, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, nextCacheMode, 0L, 0, null, 2080767);
            refreshSettingsLabels();
            WebSocketClient webSocketClient = this.wsClient;
            int uid = webSocketClient.nextRequestId();
            // The 16-byte payload carries the new flag at offset 5. The two values written before
            // it are 3 and 16, and 16 equals the payload length.
            byte[] inner = {0, 0, 0, 0, 1, (byte) (nextCacheMode ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            ByteArrayOutputStream header = CompatUtils.newFrame(uid, 23);
            CompatUtils.writeValue(header, 3L);
            CompatUtils.writeValue(header, 16L);
            header.write(inner);
            webSocketClient.send(header.toByteArray());
            WebSocketClient webSocketClient2 = this.wsClient;
            // A state request frame follows the change, so a state reply from the host can replace
            // the local guess.
            webSocketClient2.send(CompatUtils.stateRequestFrame(webSocketClient2.nextRequestId()));
            showTopToast(2000L, UiStrings.translate(nextCacheMode ? "set_cache_ram" : "set_cache_stream"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Moves a page only on the library grid, not in track detail. The target is clamped to the
     * valid pages, so pressing at either end does nothing. Example: 81 albums on page 2 with delta
     * +1 clamps to 2, which is the same page, so showLibrary is not called.
     */
    public final void movePage(int delta) {
        if (currentScreen == ViewMode.LIBRARY && trackDetailPanel.getVisibility() != View.VISIBLE) {
            int totalPages = pageCountFor(albumCount);
            int target = CompatUtils.clamp(libraryPage + delta, 0, totalPages - 1);
            if (target != libraryPage) {
                showLibrary(libraryMode, target, false, null);
            }
        }
    }

    /**
     * Updates the time labels, the progress bar and the lyric lines. While playing, the position
     * is extrapolated from the last report and capped at the duration. Example: positionMs 60000
     * reported 1500 ms ago at rate 1000 gives 61500. A negative elapsed time counts as 0.
     */
    public final void updateLyrics() {
        PlaybackPosition playbackPosition = playbackState.position;
        long elapsed = SystemClock.elapsedRealtime();
        long now = playbackPosition.positionMs;
        if (playbackPosition.playing) {
            // Extrapolate the last reported position
            long delta = elapsed - playbackPosition.updatedAt;
            now += (delta < 0L ? 0L : delta) * playbackPosition.rate / 1000L;
            long dur = playbackPosition.durationMs;
            if (dur > 0L && now > dur) {
                now = dur;
            }
        }
        long dur2 = playbackState.position.durationMs;
        stageTimeCur.setText(formatTime(now));
        stageTimeTotal.setText(formatTime(dur2));
        // Progress runs on a 0..1000 scale: 61500 of 240000 ms gives 256. A duration of 0 shows
        // empty progress and avoids dividing by zero.
        stageProgressBar.setProgress(dur2 > 0L ? CompatUtils.clamp((int) (1000L * now / dur2), 0, 1000) : 0);
        if (!lyricLines.isEmpty()) {
            stageLyricBox.setVisibility(View.VISIBLE);
            lyricSpacer.setVisibility(View.GONE);
            int size = lyricLines.size();
            int pos = -1;
            // The scan stops at the first line whose time is still ahead, so lyricLines must be
            // sorted by atMs. pos ends at the last line already reached.
            for (int k = 0; k < size && ((LyricLine) lyricLines.get(k)).atMs <= now; k++) {
                pos = k;
            }
            String nextText = null;
            if (pos >= 0) {
                lyricCurrent.setText(((LyricLine) lyricLines.get(pos)).text);
                LyricLine next = (LyricLine) CollectionsKt.getOrNull(lyricLines, pos + 1);
                if (next != null) {
                    nextText = next.text;
                }
                lyricNext.setText(nextText != null ? nextText : "");
                return;
            }
            // Before the first line is reached, the current slot stays blank and the first line
            // shows as the next line.
            lyricCurrent.setText("");
            LyricLine firstLine = (LyricLine) (lyricLines.isEmpty() ? null : lyricLines.get(0));
            if (firstLine != null) {
                nextText = firstLine.text;
            }
            lyricNext.setText(nextText != null ? nextText : "");
            return;
        }
        stageLyricBox.setVisibility(View.GONE);
        lyricSpacer.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers the DAC entry marked active. Otherwise it uses the entry at playbackState.dacIndex,
     * and if neither exists it shows the generic "btn_dac" label.
     */
    public final void updateDacLabel() {
        Object findDefault;
        Iterator it = dacResults.iterator();
        while (true) {
            if (!it.hasNext()) {
                findDefault = null;
                break;
            }
            Object object = it.next();
            if (((DacInfo) object).active) {
                findDefault = object;
                break;
            }
        }
        DacInfo device = (DacInfo) findDefault;
        if (device == null) {
            device = (DacInfo) CollectionsKt.getOrNull(dacResults, playbackState.dacIndex);
        }
        String dacLabel = device != null ? formatDacName(device) : UiStrings.translate("btn_dac");
        setDacSwitch.setText(UiStrings.translateFormat("set_dac", dacLabel));
    }

    /**
     * Updates the page label, the edge button dimming and the vertical page index. Both paging
     * buttons stay enabled; at an edge they are only dimmed to 0.35 alpha, because movePage
     * already ignores moves past the ends.
     */
    public final void updatePageNav() {
        int total = pageCountFor(albumCount);
        // The page label is one-based and clamped into 1..total, so a page past the end cannot
        // show a number larger than the total.
        int current = CompatUtils.clamp(libraryPage + 1, 1, total);
        pageInfoText.setText(UiStrings.translateFormat("page_info", Integer.valueOf(current), Integer.valueOf(total), Integer.valueOf(albumCount)));
        int page = libraryPage;
        boolean canPrev = page > 0;
        boolean canNext = page + 1 < total;
        btnPrevPage.setEnabled(true);
        btnPrevPage.setAlpha(canPrev ? 1.0f : 0.35f);
        btnNextPage.setEnabled(true);
        btnNextPage.setAlpha(canNext ? 1.0f : 0.35f);
        int buttonCount = pageCountFor(albumCount);
        // The index buttons are rebuilt only when the page count changes. If one of them held
        // focus, focus moves to the button for the current page, so D-pad focus is not lost when
        // the old views are removed.
        if (pageNavContainer.getChildCount() != buttonCount) {
            boolean hadFocus = pageNavContainer.hasFocus();
            pageNavContainer.removeAllViews();
            // 26 dp converted to pixels: on a density-2.0 screen each button is 52 px tall.
            int btnH = CompatUtils.roundToInt(26.0f * getResources().getDisplayMetrics().density);
            for (int index = 0; index < buttonCount; index++) {
                TextView btn = new TextView(this);
                btn.setText(String.valueOf(index + 1));
                btn.setTextSize(16.0f);
                btn.setGravity(Gravity.CENTER);
                btn.setFocusable(true);
                btn.setClickable(true);
                btn.setTag(Integer.valueOf(index));
                ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btnH);
                lp.setMargins(4, 2, 4, 2);
                btn.setLayoutParams(lp);
                btn.setOnFocusChangeListener(new FocusChangeListener(this));
                btn.setOnClickListener(new PageClickListener(this, index));
                pageNavContainer.addView(btn);
            }
            if (hadFocus) {
                View currentChild = pageNavContainer.getChildAt(libraryPage);
                if (currentChild != null) {
                    currentChild.requestFocus();
                }
            }
        }
        int childCount = pageNavContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            TextView btn = (TextView) pageNavContainer.getChildAt(index);
            boolean isCurrent = index == libraryPage;
            btn.setBackgroundResource(isCurrent ? R.drawable.tv_page_current_bg : R.drawable.tv_index_bg);
            // A focused button keeps the text color its focus listener set. Only buttons without
            // focus get the gold or dark color here.
            if (!btn.hasFocus()) {
                btn.setTextColor(Color.parseColor(isCurrent ? "#121212" : "#D4AF37"));
            }
        }
        // Action 12 is posted only while the user is not moving through the index, so the list is
        // not scrolled under their focus.
        if (!pageNavContainer.hasFocus()) {
            pageNavScroll.post(new MainActivityAction(this, 12));
        }
    }

    /**
     * Handles keys before views do. Volume keys become remote volume steps, Escape becomes back,
     * and any other key press first dismisses zen mode and keeps the stage auto-saver from firing.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (currentScreen != ViewMode.SEARCH) {
            // The volume keys are consumed on both down and up, so the device's own volume never
            // changes. The shutdown dialog lets these keys pass.
            if (shutdownDialogOverlay.getVisibility() != View.VISIBLE && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 2 : -2;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // Throttle repeated volume presses
                    if (elapsedRealtime - lastVolumeKeyTime < 85L) {
                        return true;
                    }
                    lastVolumeKeyTime = elapsedRealtime;
                    // In play mode 0 the host volume is locked; only a notice shows and nothing is
                    // sent.
                    if (playbackState.playMode == 0) {
                        showCornerToast(2000L, UiStrings.translate("bitperfect_vol_lock"));
                        return true;
                    }
                    WebSocketClient webSocketClient = wsClient;
                    ByteArrayOutputStream stream = CompatUtils.newFrame(webSocketClient.nextRequestId(), 9);
                    // write(int) keeps the low byte, so a step of -2 travels as 0xFE.
                    stream.write((byte) step & 0xff);
                    webSocketClient.send(stream.toByteArray());
                    // The local volume changes ahead of any reply so the toast and status line
                    // react at once. Example: 99 plus 2 clamps to 100.
                    int volume = CompatUtils.clamp(playbackState.volume + step, 0, 100);
                    playbackState = PlaybackState.copy(playbackState, null, 0, 0, 0, 0, 0, 0, volume, 0, 0, 0, 0, false, 0L, 0, null, 2097023);
                    updateStatusLine();
                    showCornerToast(2000L, UiStrings.translateFormat("volume_toast", volume));
                    return true;
                }
                return true;
            }
        }
        // Escape is turned into a single back press per physical press: repeats are ignored, and
        // both down and up events are consumed.
        if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A key press while zen shows only dismisses zen and is consumed, so it does not
                // also act on the view underneath.
                if (zenOverlay.getVisibility() == View.VISIBLE) {
                    hideZen();
                    return true;
                }
                if (currentScreen == ViewMode.STAGE && settingsDrawerOverlay.getVisibility() != View.VISIBLE) {
                    scheduleAutoSaver();
                }
            }
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            backDispatcher().onBackPressed();
        }
        return true;
    }

    /**
     * Re-applies every translated label after a language change or at startup. It then rebuilds
     * the page index, the DAC label, the stage and the settings labels, which also contain
     * translated text. All views must already be found before it runs.
     */
    public final void applyLocalizedText() {
        ipInput.setHint(UiStrings.translate("hint_ip"));
        connectBtn.setText(UiStrings.translate("btn_connect"));
        retryBtn.setText(UiStrings.translate("btn_retry"));
        if (currentScreen == ViewMode.SEARCH && manualInputContainer.getVisibility() != View.VISIBLE) {
            statusText.setText(UiStrings.translate("searching"));
        }
        btnStageLibrary.setText(UiStrings.translate("btn_library"));
        btnStagePrev.setText(UiStrings.translate("btn_prev"));
        btnStageNext.setText(UiStrings.translate("btn_next"));
        btnStageSpectrum.setText(UiStrings.translate("btn_spectrum"));
        btnStageSettings.setText(UiStrings.translate("btn_settings"));
        tabPool.setText(UiStrings.translate("tab_pool"));
        tabAlbums.setText(UiStrings.translate("tab_albums"));
        tabFavorites.setText(UiStrings.translate("tab_favorites"));
        tabCd.setText(UiStrings.translate("tab_cd"));
        tabExt.setText(UiStrings.translate("tab_ext"));
        tabNas.setText(UiStrings.translate("tab_nas"));
        btnLibBackStage.setText(UiStrings.translate("back_stage"));
        btnPrevPage.setText(UiStrings.translate("btn_prev_page"));
        btnNextPage.setText(UiStrings.translate("btn_next_page"));
        btnLibRetry.setText(UiStrings.translate("btn_lib_retry"));
        libraryEmptyText.setText(UiStrings.translate("empty_list"));
        updatePageNav();
        settingsTitle.setText(UiStrings.translate("settings_title"));
        dacDialogTitle.setText(UiStrings.translate("dac_dialog_title"));
        setSwitchHost.setText(UiStrings.translate("set_host"));
        updateDacLabel();
        // The zen button is always turned off here and can take neither focus nor clicks.
        setZenMode.setText(UiStrings.translate("set_zen_disabled"));
        setZenMode.setEnabled(false);
        setZenMode.setFocusable(false);
        setZenMode.setClickable(false);
        setShutdownHost.setText(UiStrings.translate("set_shutdown"));
        zenHintText.setText(UiStrings.translate("zen_hint"));
        shutdownTitle.setText(UiStrings.translate("shutdown_title"));
        shutdownMsg.setText(UiStrings.translate("shutdown_msg"));
        btnShutdownCancel.setText(UiStrings.translate("btn_cancel"));
        btnShutdownConfirm.setText(UiStrings.translate("btn_confirm_shutdown"));
        updateStageView();
        refreshSettingsLabels();
    }

    /**
     * Runs the startup checks, sets up the window and the display mode, reads preferences, finds
     * every view, wires the listeners and connection callbacks, and starts discovery with the two
     * tickers.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        // Refuse to run when debuggable or under a debugger
        if ((getApplicationInfo().flags & 2) != 0 || Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        // Expected SHA-256 fingerprint of the signing certificate
        String expected = Strings.trim(Strings.replace("DB7701A5089FE9F354F4227F6F031ECA9B6919D1502328CB7927DFF77371E5B0", ":", "")).toString();
        Locale locale = Locale.US;
        String expectedUpper = expected.toUpperCase(locale);
        // The check applies only when the configured fingerprint is 64 hex characters after colons
        // are removed. A SHA-256 digest is 32 bytes, and 32 times 2 is 64.
        if (expectedUpper.length() == 64) {
            boolean signatureMatches = false;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES. Each certificate is hashed and
                // compared as uppercase hex, and any single match passes.
                Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), 64).signatures;
                if (signatures != null && signatures.length != 0) {
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    for (Signature signature : signatures) {
                        byte[] hash = instance.digest(signature.toByteArray());
                        char[] hex = new char[hash.length * 2];
                        int length = hash.length;
                        for (int i = 0; i < length; i++) {
                            byte value = hash[i];
                            int offset = i * 2;
                            // Each byte becomes two characters, high nibble first. The & 0xff
                            // stops sign extension for bytes of 0x80 and above, so a byte 0xAB
                            // gives "AB".
                            hex[offset] = "0123456789ABCDEF".charAt((value & 0xff) >>> 4);
                            hex[offset + 1] = "0123456789ABCDEF".charAt(value & 0xf);
                        }
                        if (new String(hex).equals(expectedUpper)) {
                            signatureMatches = true;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
            }
            if (!signatureMatches) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        }
        createScreen(bundle);
    }

    /**
     * Everything onCreate does once the checks above have passed. onCreate calls it last.
     */
    public final void createScreen(Bundle bundle) {
        super.onCreate(bundle);
        // The TV must not sleep during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.R) {
            SystemBarsHelper.setFitsSystemWindows(window, false);
        } else {
            View decorView = window.getDecorView();
            // The content is laid out under the system bars on older releases.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);
        try {
            Display display;
            if (sdk >= Build.VERSION_CODES.R) {
                display = getDisplay();
                if (display == null) {
                    display = getWindowManager().getDefaultDisplay();
                }
            } else {
                display = getWindowManager().getDefaultDisplay();
            }
            if (display != null) {
                Display.Mode mode = display.getMode();
                Display.Mode[] supportedModes = display.getSupportedModes();
                // Only modes with the current physical size are considered, so changing the
                // refresh rate never changes the resolution.
                ArrayList<Display.Mode> sameSize = new ArrayList<>();
                for (Display.Mode candidate : supportedModes) {
                    if (candidate.getPhysicalWidth() == mode.getPhysicalWidth()
                            && candidate.getPhysicalHeight() == mode.getPhysicalHeight()) {
                        sameSize.add(candidate);
                    }
                }
                // Pick the highest refresh rate at the current resolution
                Iterator<Display.Mode> iterator = sameSize.iterator();
                Display.Mode best;
                if (!iterator.hasNext()) {
                    best = null;
                } else {
                    best = iterator.next();
                    float bestRate = best.getRefreshRate();
                    while (iterator.hasNext()) {
                        Display.Mode next = iterator.next();
                        float rate = next.getRefreshRate();
                        // A strict comparison keeps the first mode when rates tie. Example: 50 Hz
                        // and 60 Hz modes at the same size give 60.
                        if (Float.compare(bestRate, rate) < 0) {
                            best = next;
                            bestRate = rate;
                        }
                    }
                }
                if (best != null) {
                    mode = best;
                }
                int rate = CompatUtils.roundToInt(mode.getRefreshRate());
                // A rate below 30 is stored as 30, so the status line never shows a lower value.
                refreshRateHz = rate < 30 ? 30 : rate;
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ModeHelper.setPreferredModeId(attributes, mode.getModeId());
                }
                attributes.preferredRefreshRate = mode.getRefreshRate();
                getWindow().setAttributes(attributes);
            }
        } catch (Exception e) {
        }
        SharedPreferences sharedPreferences = getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE);
        String languageCode = sharedPreferences.getString("ui_lang", null);
        UiLanguage language;
        // Only the three stored codes are accepted. A missing or unknown code falls back to the
        // system default.
        if ("en".equals(languageCode)) {
            language = UiLanguage.EN;
        } else if ("zh-CN".equals(languageCode)) {
            language = UiLanguage.ZH_CN;
        } else if ("zh-TW".equals(languageCode)) {
            language = UiLanguage.ZH_TW;
        } else {
            language = LanguageDefaults.resolve();
        }
        UiStrings.language = language;
        autoSaverSeconds = sharedPreferences.getInt("auto_saver_sec", 30);
        fullBitEnabled = sharedPreferences.getBoolean("full_bit", false);
        ViewModelStore store = getViewModelStore();
        // The factory is created on first use only, from the application and the intent extras. It
        // then gives libraryState a LibraryState through ModelProvider.
        if (this.viewModelFactory == null) {
            Application application = getApplication();
            Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
            this.viewModelFactory = new StateViewModelFactory(application, this, extras);
        }
        StateViewModelFactory factory = this.viewModelFactory;
        ModelExtras modelExtras = CompatUtils.defaultExtras(this);
        libraryState = (LibraryState) new ModelProvider(store, factory, modelExtras).get(LibraryState.class);
        pixelShiftContainer = (FrameLayout) findViewById(R.id.pixelShiftContainer);
        stageContainer = (FrameLayout) findViewById(R.id.stageContainer);
        libraryContainer = (LinearLayout) findViewById(R.id.libraryContainer);
        fullSpectrumContainer = (FrameLayout) findViewById(R.id.fullSpectrumContainer);
        fullSpectrumView = (SpectrumView) findViewById(R.id.fullSpectrumView);
        fullSpectrumTopBar = (LinearLayout) findViewById(R.id.fullSpectrumTopBar);
        specBrandTrack = (FrameLayout) findViewById(R.id.specBrandTrack);
        specBrandText = (TextView) findViewById(R.id.specBrandText);
        specTrackText = (TextView) findViewById(R.id.specTrackText);
        specMetaText = (TextView) findViewById(R.id.specMetaText);
        miniSpectrumView = (SpectrumView) findViewById(R.id.miniSpectrumView);
        settingsDrawerOverlay = (FrameLayout) findViewById(R.id.settingsDrawerOverlay);
        stormOverlay = (FrameLayout) findViewById(R.id.stormOverlay);
        zenOverlay = (FrameLayout) findViewById(R.id.zenOverlay);
        shutdownDialogOverlay = (FrameLayout) findViewById(R.id.shutdownDialogOverlay);
        dacDialogOverlay = (FrameLayout) findViewById(R.id.dacDialogOverlay);
        dacDialogTitle = (TextView) findViewById(R.id.dacDialogTitle);
        dacListContainer = (LinearLayout) findViewById(R.id.dacListContainer);
        topToastBanner = (TextView) findViewById(R.id.topToastBanner);
        cornerToastBadge = (TextView) findViewById(R.id.cornerToastBadge);
        searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
        stageStatusRight = (TextView) findViewById(R.id.stageStatusRight);
        stageCover = (ImageView) findViewById(R.id.stageCover);
        stageAudioBadge = (TextView) findViewById(R.id.stageAudioBadge);
        stageTrackTitle = (TextView) findViewById(R.id.stageTrackTitle);
        stageAlbumTitle = (TextView) findViewById(R.id.stageAlbumTitle);
        stageLyricBox = (LinearLayout) findViewById(R.id.stageLyricBox);
        lyricSpacer = findViewById(R.id.stageLyricSpacer);
        lyricCurrent = (TextView) findViewById(R.id.lyricCurrent);
        lyricNext = (TextView) findViewById(R.id.lyricNext);
        stageProgressBar = (ProgressBar) findViewById(R.id.stageProgressBar);
        stageTimeCur = (TextView) findViewById(R.id.stageTimeCur);
        stageTimeTotal = (TextView) findViewById(R.id.stageTimeTotal);
        btnStageLibrary = (Button) findViewById(R.id.btnStageLibrary);
        btnStagePrev = (Button) findViewById(R.id.btnStagePrev);
        btnStagePlayPause = (Button) findViewById(R.id.btnStagePlayPause);
        btnStageNext = (Button) findViewById(R.id.btnStageNext);
        btnStageSpectrum = (Button) findViewById(R.id.btnStageSpectrum);
        btnStageSettings = (Button) findViewById(R.id.btnStageSettings);
        tabPool = (Button) findViewById(R.id.tabPool);
        tabAlbums = (Button) findViewById(R.id.tabAlbums);
        tabCd = (Button) findViewById(R.id.tabCd);
        tabExt = (Button) findViewById(R.id.tabExt);
        tabNas = (Button) findViewById(R.id.tabNas);
        tabFavorites = (Button) findViewById(R.id.tabFavorites);
        btnLibBackStage = (Button) findViewById(R.id.btnLibBackStage);
        paginationBar = (LinearLayout) findViewById(R.id.paginationBar);
        btnPrevPage = (Button) findViewById(R.id.btnPrevPage);
        pageInfoText = (TextView) findViewById(R.id.pageInfoText);
        btnNextPage = (Button) findViewById(R.id.btnNextPage);
        albumWallRow = (LinearLayout) findViewById(R.id.albumWallRow);
        albumGridRecycler = (RecyclerView) findViewById(R.id.albumGridRecycler);
        libraryEmptyBox = (LinearLayout) findViewById(R.id.libraryEmptyBox);
        libraryEmptyText = (TextView) findViewById(R.id.libraryEmptyText);
        btnLibRetry = (Button) findViewById(R.id.btnLibRetry);
        pageNavScroll = (ScrollView) findViewById(R.id.pageNavScroll);
        pageNavContainer = (LinearLayout) findViewById(R.id.pageNavContainer);
        trackDetailPanel = (LinearLayout) findViewById(R.id.trackDetailPanel);
        detailCover = (ImageView) findViewById(R.id.detailCover);
        detailAlbumTitle = (TextView) findViewById(R.id.detailAlbumTitle);
        detailAlbumMeta = (TextView) findViewById(R.id.detailAlbumMeta);
        trackListRecycler = (RecyclerView) findViewById(R.id.trackListRecycler);
        RemoteFileClient remoteFileClient = albumRepository;
        MainActivityCallback onAlbumClick = new MainActivityCallback(this, 5);
        MainActivityCallback onAlbumFocus = new MainActivityCallback(this, 6);
        albumGridAdapter = new AlbumListAdapter(remoteFileClient, onAlbumClick, onAlbumFocus);
        // Item animators are turned off on both lists, so rebinding pages and tracks draws right
        // away with no change animations.
        albumGridRecycler.setLayoutManager(new GridLayoutManager());
        albumGridRecycler.setHasFixedSize(true);
        albumGridRecycler.setItemAnimator(null);
        albumGridRecycler.setAdapter(albumGridAdapter);
        MainActivityCallback onTrackClick = new MainActivityCallback(this, 7);
        trackListAdapter = new TrackListAdapter(onTrackClick);
        trackListRecycler.setLayoutManager(new LinearLayoutManager());
        trackListRecycler.setHasFixedSize(true);
        trackListRecycler.setItemAnimator(null);
        trackListRecycler.setAdapter(trackListAdapter);
        settingsTitle = (TextView) findViewById(R.id.settingsTitle);
        setPalette = (Button) findViewById(R.id.setPalette);
        setGrid = (Button) findViewById(R.id.setGrid);
        setAutoSaver = (Button) findViewById(R.id.setAutoSaver);
        setPlayMode = (Button) findViewById(R.id.setPlayMode);
        setCacheMode = (Button) findViewById(R.id.setCacheMode);
        setFullBit = (Button) findViewById(R.id.setFullBit);
        setLoopMode = (Button) findViewById(R.id.setLoopMode);
        setShuffle = (Button) findViewById(R.id.setShuffle);
        setLanguage = (Button) findViewById(R.id.setLanguage);
        setDacSwitch = (Button) findViewById(R.id.setDacSwitch);
        setSwitchHost = (Button) findViewById(R.id.setSwitchHost);
        setZenMode = (Button) findViewById(R.id.setZenMode);
        setShutdownHost = (Button) findViewById(R.id.setShutdownHost);
        stormText = (TextView) findViewById(R.id.stormText);
        stormProgressBar = (ProgressBar) findViewById(R.id.stormProgressBar);
        findViewById(R.id.zenBreathDot);
        zenHintText = (TextView) findViewById(R.id.zenHintText);
        shutdownTitle = (TextView) findViewById(R.id.shutdownTitle);
        shutdownMsg = (TextView) findViewById(R.id.shutdownMsg);
        btnShutdownCancel = (Button) findViewById(R.id.btnShutdownCancel);
        btnShutdownConfirm = (Button) findViewById(R.id.btnShutdownConfirm);
        statusText = (TextView) findViewById(R.id.statusText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        manualInputContainer = (LinearLayout) findViewById(R.id.manualInputContainer);
        ipInput = (EditText) findViewById(R.id.ipInput);
        connectBtn = (Button) findViewById(R.id.connectBtn);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        SharedPreferences spectrumPrefs = getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE);
        int paletteIndex = spectrumPrefs.getInt("palette_index", 0);
        int engineIndex = spectrumPrefs.getInt("spectrum_engine", 0);
        boolean vfdGrid = spectrumPrefs.getBoolean("vfd_grid", true);
        fullSpectrumView.setPaletteIndex(paletteIndex);
        fullSpectrumView.setEngineIndex(engineIndex);
        miniSpectrumView.setPaletteIndex(paletteIndex);
        // The mini view always uses engine 0. It shares only the palette and the grid setting with
        // the full view.
        miniSpectrumView.setEngineIndex(0);
        fullSpectrumView.setVfdGridEnabled(vfdGrid);
        miniSpectrumView.setVfdGridEnabled(vfdGrid);
        specBrandText.setTextColor(fullSpectrumView.getCurrentPalette().brandColor);
        // This call must run after every findViewById above and after the spectrum views are set
        // up, because it reaches into all of them through updateStageView and
        // refreshSettingsLabels.
        applyLocalizedText();
        MainActivityCallback onMessage = new MainActivityCallback(this, 2);
        MainActivityCallback onConnected = new MainActivityCallback(this, 3);
        MainActivityCallback onDisconnected = new MainActivityCallback(this, 4);
        // The three callbacks handle incoming messages, a connection being made and a connection
        // being lost. wsClient must exist before any listener below that sends frames can fire.
        wsClient = new WebSocketClient(onMessage, onConnected, onDisconnected);
        ConnectAction connectAction = new ConnectAction(this, 1);
        connectBtn.setOnClickListener(new ActionClickListener(1, connectAction));
        ipInput.setOnEditorActionListener(new EditorActionListener(connectAction));
        retryBtn.setOnClickListener(new ClickListener(this, 24));
        btnStageLibrary.setOnClickListener(new ClickListener(this, 25));
        btnStagePrev.setOnClickListener(new ClickListener(this, 26));
        btnStagePlayPause.setOnClickListener(new ClickListener(this, 27));
        btnStageNext.setOnClickListener(new ClickListener(this, 28));
        btnStageSpectrum.setOnClickListener(new ClickListener(this, 29));
        btnStageSettings.setOnClickListener(new ActionClickListener(0, this));
        tabPool.setOnClickListener(new ClickListener(this, 0));
        tabAlbums.setOnClickListener(new ClickListener(this, 1));
        tabFavorites.setOnClickListener(new ClickListener(this, 2));
        tabCd.setOnClickListener(new ClickListener(this, 3));
        tabExt.setOnClickListener(new ClickListener(this, 4));
        tabNas.setOnClickListener(new ClickListener(this, 5));
        btnLibBackStage.setOnClickListener(new ClickListener(this, 6));
        btnPrevPage.setOnClickListener(new ClickListener(this, 7));
        btnNextPage.setOnClickListener(new ClickListener(this, 8));
        btnLibRetry.setOnClickListener(new ClickListener(this, 9));
        setPalette.setOnClickListener(new ClickListener(this, 10));
        setGrid.setOnClickListener(new ClickListener(this, 11));
        setAutoSaver.setOnClickListener(new ClickListener(this, 12));
        setPlayMode.setOnClickListener(new ClickListener(this, 13));
        setCacheMode.setOnClickListener(new ClickListener(this, 14));
        setFullBit.setOnClickListener(new ClickListener(this, 15));
        // setCacheMode has a key listener as well as its click listener, so it also reacts to keys
        // while focused.
        setCacheMode.setOnKeyListener(new KeyListener(this));
        setLoopMode.setOnClickListener(new ClickListener(this, 16));
        setShuffle.setOnClickListener(new ClickListener(this, 17));
        setLanguage.setOnClickListener(new ClickListener(this, 18));
        setDacSwitch.setOnClickListener(new ClickListener(this, 19));
        setSwitchHost.setOnClickListener(new ClickListener(this, 20));
        setShutdownHost.setOnClickListener(new ClickListener(this, 21));
        btnShutdownCancel.setOnClickListener(new ClickListener(this, 22));
        btnShutdownConfirm.setOnClickListener(new ClickListener(this, 23));
        backDispatcher().addCallback(this, new BackCallback(this));
        hideSystemBars();
        String lastHost = sharedPreferences.getString("last_host", "");
        // The IP field gets the last host saved in preferences, and the HandshakeHeaders default
        // when none was saved.
        ipInput.setText(lastHost == null || lastHost.length() == 0 ? (String) HandshakeHeaders.defaultHost.getValue() : lastHost);
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        startDiscovery();
        // The startup ticker runs 250 ms after creation. The periodic ticker first runs after
        // 180000 ms, which is three minutes.
        mainHandler.postDelayed(startupTicker, 250L);
        mainHandler.postDelayed(periodicTicker, 180000L);
    }

    /**
     * All handler callbacks are removed first, so nothing posted earlier runs against views that
     * are being torn down. Then the socket is closed, every executor is stopped and both spectrum
     * views are halted.
     */
    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        cancelBreathing();
        stopDiscovery();
        WebSocketClient webSocketClient = wsClient;
        webSocketClient.close();
        webSocketClient.sendExecutor.shutdownNow();
        albumRepository.executor.shutdownNow();
        fullSpectrumView.stop();
        miniSpectrumView.stop();
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Handles remote-control keys by screen. The menu key toggles settings, media keys send
     * command frames on any non-search screen, page and channel keys page the library grid, and
     * the D-pad controls the full spectrum. Held keys repeat nothing: a repeated event is consumed
     * without acting.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean repeat = (event != null ? event.getRepeatCount() : 0) > 0;
        ViewMode screen = this.currentScreen;
        if (screen != ViewMode.SEARCH) {
            // Menu closes settings when they are open, and otherwise opens them unless the shutdown
            // or DAC dialog is showing.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (repeat) {
                    return true;
                }
                if (settingsDrawerOverlay.getVisibility() == View.VISIBLE) {
                    closeSettings();
                    return true;
                }
                if (shutdownDialogOverlay.getVisibility() != View.VISIBLE && dacDialogOverlay.getVisibility() != View.VISIBLE) {
                    openSettings();
                }
                return true;
            }
            // Play/pause, next, previous, play and pause each sends its own command number: 2, 4,
            // 5, 0 and 1.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (!repeat) {
                    WebSocketClient webSocketClient = wsClient;
                    webSocketClient.send(CompatUtils.commandFrame(webSocketClient.nextRequestId(), 2));
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                if (!repeat) {
                    WebSocketClient webSocketClient2 = wsClient;
                    webSocketClient2.send(CompatUtils.commandFrame(webSocketClient2.nextRequestId(), 4));
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                if (!repeat) {
                    WebSocketClient webSocketClient3 = wsClient;
                    webSocketClient3.send(CompatUtils.commandFrame(webSocketClient3.nextRequestId(), 5));
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!repeat) {
                    WebSocketClient webSocketClient4 = wsClient;
                    webSocketClient4.send(CompatUtils.commandFrame(webSocketClient4.nextRequestId(), 0));
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (!repeat) {
                    WebSocketClient webSocketClient5 = wsClient;
                    webSocketClient5.send(CompatUtils.commandFrame(webSocketClient5.nextRequestId(), 1));
                }
                return true;
            }
        }
        if (screen == ViewMode.LIBRARY && trackDetailPanel.getVisibility() != View.VISIBLE
                && settingsDrawerOverlay.getVisibility() != View.VISIBLE && dacDialogOverlay.getVisibility() != View.VISIBLE) {
            // The page and channel keys page only on the album grid with no dialog or drawer open.
            if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                if (!repeat) {
                    movePage(-1);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                if (!repeat) {
                    movePage(1);
                }
                return true;
            }
        }
        if (this.currentScreen == ViewMode.FULL_SPECTRUM && settingsDrawerOverlay.getVisibility() != View.VISIBLE
                && dacDialogOverlay.getVisibility() != View.VISIBLE && shutdownDialogOverlay.getVisibility() != View.VISIBLE) {
            switch (keyCode) {
                // Up and down step the palette one place. Left and right send the same previous
                // and next commands as the media keys, along with a toast.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!repeat) {
                        cyclePalette(-1, true);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!repeat) {
                        cyclePalette(1, true);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!repeat) {
                        WebSocketClient webSocketClient8 = wsClient;
                        webSocketClient8.send(CompatUtils.commandFrame(webSocketClient8.nextRequestId(), 5));
                        showCornerToast(1800L, UiStrings.translate("spec_prev_track"));
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!repeat) {
                        WebSocketClient webSocketClient6 = wsClient;
                        webSocketClient6.send(CompatUtils.commandFrame(webSocketClient6.nextRequestId(), 4));
                        showCornerToast(1800L, UiStrings.translate("spec_next_track"));
                    }
                    return true;
                // Center and Enter advance the spectrum engine and save it. The engine is read
                // from engines after setEngineIndex runs, so that call must leave engineIndex
                // inside the array.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (!repeat) {
                        SpectrumView spectrumView = fullSpectrumView;
                        spectrumView.setEngineIndex(spectrumView.engineIndex + 1);
                        EngineMode engine = spectrumView.engineModes[spectrumView.engineIndex];
                        SharedPreferences.Editor editor = getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit();
                        editor.putInt("spectrum_engine", fullSpectrumView.getCurrentEngineIndex()).apply();
                        showCornerToast(2000L, UiStrings.translate(engine.nameKey));
                    }
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        fullSpectrumView.stop();
        miniSpectrumView.stop();
        super.onPause();
    }

    /**
     * Restarts only the spectrum view that belongs to the current screen, picked by ViewMode
     * ordinal: 1 starts the mini view and 3 starts the full view. onPause stops both.
     */
    @Override
    public final void onResume() {
        super.onResume();
        int ordinal = currentScreen.ordinal();
        if (ordinal != 1) {
            if (ordinal == 3) {
                fullSpectrumView.start();
            }
            return;
        }
        miniSpectrumView.start();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars come back when focus is lost, for example behind a dialog, so they are
        // hidden again whenever focus returns.
        if (hasFocus) {
            hideSystemBars();
        }
    }

    public final void cancelAutoSaver() {
        mainHandler.removeCallbacks(autoSaverRunnable);
    }

    /**
     * When focusBack is set, focus goes back to the settings control that opened the dialog. If
     * that control is gone or hidden, focus goes to the stage settings button.
     */
    public final void hideDacDialog(boolean focusBack) {
        dacDialogOverlay.setVisibility(View.GONE);
        if (focusBack) {
            View targetView = settingsFocusReturn;
            if (targetView == null || !targetView.isShown()) {
                targetView = btnStageSettings;
            }
            targetView.post(new OverlayShowTask(targetView, 2));
        }
        if (currentScreen == ViewMode.STAGE) {
            scheduleAutoSaver();
        }
    }

    public final void closeSettings() {
        settingsDrawerOverlay.setVisibility(View.GONE);
        if (currentScreen == ViewMode.STAGE) {
            btnStageSettings.post(new MainActivityAction(this, 11));
            scheduleAutoSaver();
        }
    }

    public final void hideShutdownDialog() {
        shutdownDialogOverlay.setVisibility(View.GONE);
        if (currentScreen == ViewMode.STAGE) {
            btnStageSettings.post(new MainActivityAction(this, 1));
            scheduleAutoSaver();
        }
    }

    public final void connectToHost(String rawHost) {
        String trimmed = Strings.trim(rawHost).toString();
        String fixedUrl = Strings.contains(trimmed, "://", false) ? trimmed : "http://".concat(trimmed);
        ValuePair hostPort;
        try {
            URI uri = new URI(fixedUrl);
            String host = uri.getHost();
            String name;
            if (host != null) {
                // Strip IPv6 brackets from both ends
                int start = 0;
                int end = host.length() - 1;
                boolean startFound = false;
                // Strips brackets from the front first, then from the back. Example: "[::1]" moves
                // start to 1 and end to 3, which gives "::1".
                while (start <= end) {
                    char charAt = host.charAt(!startFound ? start : end);
                    boolean bracket = charAt == '[' || charAt == ']';
                    if (!startFound) {
                        if (!bracket) {
                            startFound = true;
                        } else {
                            start++;
                        }
                        continue;
                    }
                    if (!bracket) {
                        break;
                    }
                    end--;
                }
                name = host.subSequence(start, end + 1).toString();
            } else {
                name = Strings.substringBefore(Strings.substringBefore(trimmed, '/'), ':');
            }
            Integer port = uri.getPort() > 0 ? uri.getPort() : 80;
            hostPort = new ValuePair(name, port);
        } catch (Exception e) {
            String rest = Strings.substringBefore(Strings.removePrefix(Strings.removePrefix(trimmed, "http://"), "https://"), '/');
            String separator = ":";
            int found = Strings.indexOf(rest, separator, 0, false);
            List parts;
            if (found != -1) {
                ArrayList list = new ArrayList<>(10);
                parts = list;
                int from = 0;
                do {
                    list.add(rest.subSequence(from, found).toString());
                    from = separator.length() + found;
                    found = Strings.indexOf(rest, separator, from, false);
                } while (found != -1);
                list.add(rest.subSequence(from, rest.length()).toString());
            } else {
                parts = ValueConverter.listOf(rest.toString());
            }
            Object host2 = parts.get(0);
            String portText = (String) CollectionsKt.getOrNull(parts, 1);
            int port;
            if (portText != null) {
                // Strict decimal parse; null on bad input or overflow
                Integer parsePort = null;
                int length = portText.length();
                if (length != 0) {
                    char first = portText.charAt(0);
                    int limit = -2147483647;
                    int index = 0;
                    boolean negative = false;
                    boolean valid = true;
                    if (first < '0') {
                        if (length == 1) {
                            valid = false;
                        } else if (first == '+') {
                            index = 1;
                        } else if (first == '-') {
                            limit = Integer.MIN_VALUE;
                            index = 1;
                            negative = true;
                        } else {
                            valid = false;
                        }
                    }
                    if (valid) {
                        int result = 0;
                        // The threshold starts loose. When the value first passes it, the
                        // threshold is tightened to limit / 10, and passing that one is a true
                        // overflow.
                        int limitBeforeMultiply = -59652323;
                        while (true) {
                            if (index >= length) {
                                parsePort = negative ? result : -result;
                                break;
                            }
                            int digit = Character.digit((int) portText.charAt(index), 10);
                            if (digit < 0) {
                                break;
                            }
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -59652323) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            int multiplied = result * 10;
                            // Stops when subtracting the next digit would go below the limit,
                            // which is the last overflow case.
                            if (multiplied < limit + digit) {
                                break;
                            }
                            result = multiplied - digit;
                            index++;
                        }
                    }
                }
                port = parsePort != null ? parsePort : 80;
            } else {
                port = 80;
            }
            hostPort = new ValuePair(host2, Integer.valueOf(port));
        }
        String name = (String) hostPort.first;
        int port = ((Number) hostPort.second).intValue();
        String hostAddress = formatHostAddress(name, port);
        currentHost = hostAddress;
        RemoteFileClient remoteFileClient = albumRepository;
        remoteFileClient.baseUrl = "http://" + hostAddress;
        // Covers, repository data and DAC entries from the previous host are dropped, so nothing
        // from the old host shows under the new one.
        albumRepository.bitmapCache.evictAll();
        albumRepository.clearEntryCache();
        dacResults = EmptyLists.INSTANCE;
        WebSocketClient webSocketClient = wsClient;
        webSocketClient.close();
        // The counter is bumped before the connect thread starts, and that thread is given the new
        // number. The running flag is set again after close.
        int generation = webSocketClient.generation.incrementAndGet();
        webSocketClient.running.set(true);
        Thread thread = new Thread(new WsConnectTask(webSocketClient, name, port, generation), "sample-ws-" + generation);
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
        webSocketClient.thread = thread;
        showStage();
    }

    /**
     * Scrolls to the album named in pendingAlbumTitle once, then clears it. If the title is not on
     * this page, a filled grid goes to the top and an empty one hands focus to the active tab, so
     * focus never sits on a grid with no items.
     */
    public final void scrollToPendingAlbum() {
        String title = pendingAlbumTitle;
        if (title == null) {
            return;
        }
        pendingAlbumTitle = null;
        int idx = albumGridAdapter.indexOfAlbum(title);
        if (idx < 0) {
            if (albumGridAdapter.items.size() > 0) {
                scrollAlbumGridToTop();
                return;
            }
            focusActiveTab();
            return;
        }
        // The 60 ms delay lets the adapter bind its new items before the scroll to idx runs.
        albumGridRecycler.postDelayed(new ScrollToRunnable(this, idx, 3), 60L);
    }

    /**
     * Applies a palette step to the full view, then reads back the palette it settled on. That
     * palette's list position is what the mini view and the "palette_index" preference receive,
     * and a palette missing from the list is stored as 0.
     */
    public final void cyclePalette(int delta, boolean showToast) {
        SpectrumView spectrumView = this.fullSpectrumView;
        spectrumView.setPaletteIndex(spectrumView.paletteIndex + delta);
        Palette palette = spectrumView.getCurrentPalette();
        int index = SpectrumView.PALETTES.indexOf(palette);
        if (index < 0) {
            index = 0;
        }
        miniSpectrumView.setPaletteIndex(index);
        specBrandText.setTextColor(palette.brandColor);
        getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putInt("palette_index", index).apply();
        refreshSettingsLabels();
        if (showToast) {
            showCornerToast(2000L, UiStrings.language == UiLanguage.EN ? palette.englishName : palette.localName);
        }
    }

    /**
     * Remembers the focused stage view so showStage can restore it, switches to the full spectrum,
     * and swaps which spectrum view runs. The auto-saver is cancelled. The brand scroll is
     * re-armed for 30 seconds after any running one is cancelled.
     */
    public final void showFullSpectrum() {
        if (currentScreen == ViewMode.STAGE) {
            View focused = getCurrentFocus();
            if (focused != null && focused.isFocusable()) {
                stageFocusMemory = focused;
            }
        }
        currentScreen = ViewMode.FULL_SPECTRUM;
        stageContainer.setVisibility(View.GONE);
        libraryContainer.setVisibility(View.GONE);
        settingsDrawerOverlay.setVisibility(View.GONE);
        fullSpectrumContainer.setVisibility(View.VISIBLE);
        fullSpectrumTopBar.setVisibility(View.VISIBLE);
        specBrandText.setTextColor(fullSpectrumView.getCurrentPalette().brandColor);
        miniSpectrumView.stop();
        fullSpectrumView.start();
        hideSystemBars();
        cancelAutoSaver();
        cancelBreathing();
        mainHandler.postDelayed(brandScrollRunnable, 30000L);
        showTopToast(2600L, UiStrings.translate("spec_hint"));
    }

    /**
     * Picks the system-bar helper for the running SDK level (30, 26, 23 or older), then hides the
     * bars and sets the swipe behavior through it.
     */
    public final void hideSystemBars() {
        Window window = getWindow();
        ContentRequest contentRequest = new ContentRequest(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        CompatUtils insets;
        if (sdk >= Build.VERSION_CODES.R) {
            insets = new Bars30(window, contentRequest);
        } else if (sdk >= Build.VERSION_CODES.O) {
            insets = new Bars26(window, contentRequest);
        } else if (sdk >= Build.VERSION_CODES.M) {
            insets = new Bars23(window, contentRequest);
        } else {
            insets = new BarsPre23(window, contentRequest);
        }
        insets.hideBars();
        insets.setSwipeBehavior();
    }

    /**
     * Shows the stage, stopping the full spectrum and starting the mini one. Focus goes to the
     * remembered stage view if it is still focusable and visible, and otherwise to play/pause. The
     * focus request is posted so it runs after the stage is laid out.
     */
    public final void showStage() {
        cancelBreathing();
        currentScreen = ViewMode.STAGE;
        searchContainer.setVisibility(View.GONE);
        libraryContainer.setVisibility(View.GONE);
        fullSpectrumContainer.setVisibility(View.GONE);
        settingsDrawerOverlay.setVisibility(View.GONE);
        stageContainer.setVisibility(View.VISIBLE);
        fullSpectrumView.stop();
        miniSpectrumView.start();
        hideSystemBars();
        View target = stageFocusMemory;
        if (target != null && (!target.isFocusable() || target.getVisibility() != View.VISIBLE)) {
            target = null;
        }
        if (target == null) {
            target = btnStagePlayPause;
        }
        target.post(new OverlayShowTask(target, 1));
        scheduleAutoSaver();
    }

    /**
     * Hiding zen restarts the auto-saver countdown only on the stage.
     */
    public final void hideZen() {
        zenOverlay.setVisibility(View.GONE);
        if (currentScreen == ViewMode.STAGE) {
            scheduleAutoSaver();
        }
    }

    // Rethrows checked exceptions without wrapping
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
