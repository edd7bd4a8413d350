/*
 * Drives the library screen against a HostServer loaded from a generated library file that holds
 * 85 albums under three roots, three DACs and a disc. connect writes that file, starts the host
 * and the app, replaces discovery's connection with the typed one and waits for the whole pool.
 * settle advances the main looper until the album repository's executor has stayed idle through
 * three checks in a row. The tests click tabs, cards, page controls and keys, then check the drawn
 * grid and the request strings the host logged. Lists the app cannot tell apart by request
 * (drives, sources, favourites) are handed in through ListUpdate or AlbumsCallback.
 */
package com.prilavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import app.core.AlbumViewHolder;
import app.core.AlbumsCallback;
import app.core.DriveInfo;
import app.core.ListSource;
import app.core.ListUpdate;
import app.core.SourceEntry;
import app.core.UiStrings;
import app.core.ViewMode;
import host.HostServer;
import host.Library;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library screen and everything under it, run from the stage against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class LibraryTest {
    /**
     * Holds the generated library file, which is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HostServer host;
    private MainActivity a;

    @After
    public void stopHost() {
        // host is still null when connect failed before starting it.
        if (host != null) {
            host.close();
        }
    }

    /**
     * A host with 85 albums "Album 00".."Album 84" (pages of 40, 40 and 5), one track each but
     * album 2 with none; 80..82 lie under /usb, 83..84 under /nas; a two-track disc in drive sr9.
     * Connects as StartApp does.
     */
    private void connect() throws Exception {
        StringBuilder lib = new StringBuilder();
        for (int i = 0; i < 85; i++) {
            // 0..79 go under /music/, 80..82 under /usb/ and 83..84 under /nas/; for example, i =
            // 81 gives "/usb/a81".
            String root = i < 80 ? "/music/" : i < 83 ? "/usb/" : "/nas/";
            lib.append(String.format("album %sa%02d | Album %02d | Artist | 1 | 44100 | 16%n", root, i, i));
            // Album 2 gets no track line, so it has no tracks.
            if (i != 2) {
                lib.append(String.format("track Song %02d | 61000%n", i));
            }
        }
        // The order sets each DAC's index: Headphone Amp is row 2, which the DAC test picks.
        lib.append("dac Desk DAC | 384000 | 1 | 1\ndac HDMI Out | 192000 | 0 | 0\ndac Headphone Amp | 768000 | 1 | 0\n");
        // The second disc track has a duration of 0, so its row shows no time.
        lib.append("cd sr9 | Live at the Mühle | audio\ncdtrack One | 180000\ncdtrack Two | 0\n");
        File file = tmp.newFile("library.txt");
        Files.writeString(file.toPath(), lib);
        // The host loads its library from this file instead of its default one.
        host = HostServer.start(0, file.getPath());
        a = AppHarness.start();
        // Discovery's start-up fallback connects first; the typed host then replaces it.
        assertTrue(AppHarness.waitFor(() -> a.currentScreen == ViewMode.STAGE, 10000));
        a.ipInput.setText("127.0.0.1:" + host.port());
        a.connectBtn.performClick();
        // All 85 albums in the pool means the typed host's full pool has been loaded.
        assertTrue(AppHarness.waitFor(() -> a.currentScreen == ViewMode.STAGE && a.poolState.albums.size() == 85, 10000));
    }

    /** Waits until the host requests are answered and their results drawn on the UI thread. */
    private void settle() {
        // The cast requires the repository's executor to be a ThreadPoolExecutor.
        ThreadPoolExecutor ex = (ThreadPoolExecutor) a.albumRepository.executor;
        int quiet = 0;
        // At most 500 steps of 100 ms looper time; any busy check resets quiet to 0.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            AppHarness.idle(100);
            quiet = ex.getActiveCount() == 0 && ex.getQueue().isEmpty() ? quiet + 1 : 0;
        }
        // Fails the test if the executor never stayed idle for three checks in a row.
        assertEquals(3, quiet);
    }

    private void openLibrary() {
        a.btnStageLibrary.performClick();
        settle();
        assertEquals(ViewMode.LIBRARY, a.currentScreen);
    }

    private AlbumViewHolder card(int i) {
        // Null when the position is not laid out.
        return (AlbumViewHolder) a.albumGridRecycler.findViewHolderForAdapterPosition(i);
    }

    private String title(int i) {
        return card(i).titleView.getText().toString();
    }

    private String row(int i) {
        // Track rows are TextViews themselves, so the row's text is its whole line.
        return ((TextView) a.trackListRecycler.getChildAt(i)).getText().toString();
    }

    private void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Lets any request started by the key finish and be drawn before the next step.
        settle();
    }

    private long count(String request) {
        // Requests are logged as method and path strings, so "GET /" matches only GETs without a
        // query.
        return host.requests.stream().filter(request::equals).count();
    }

    private boolean shows(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void openingTheLibraryFromTheStageRestoresSourcePageAndAlbum() throws Exception {
        connect();
        openLibrary();
        a.tabAlbums.performClick();
        settle();
        a.btnNextPage.performClick();
        settle();
        // Card 5 on the second page is Album 45.
        card(5).itemView.performClick();
        assertTrue(shows(a.trackDetailPanel));
        // Back leaves the detail for its grid, then the grid for the stage.
        key(KeyEvent.KEYCODE_ESCAPE);
        assertTrue(shows(a.albumWallRow));
        key(KeyEvent.KEYCODE_ESCAPE);
        assertEquals(ViewMode.STAGE, a.currentScreen);
        // Only GETs with no query, the kind the library's list requests use, are counted.
        long lists = count("GET /");
        openLibrary();
        assertEquals(ListSource.ALL_ALBUMS, a.libraryMode);
        assertEquals(1, a.libraryPage);
        // The library reopens on the saved page 1, so its first card is Album 40 and card 5 takes
        // focus.
        assertEquals("Album 40", title(0));
        assertTrue(card(5).itemView.isFocused());
        // The focused card has been scrolled into view, not just focused off screen.
        assertTrue(card(5).itemView.getLocalVisibleRect(new Rect()));
        // Drives, sources, USB snapshot and NAS mounts are asked for again.
        assertTrue(count("GET /") >= lists + 4);
    }

    @Test
    public void poolTabShowsTheHostsPoolFortyAlbumsAPage() throws Exception {
        connect();
        openLibrary();
        a.tabPool.performClick();
        settle();
        // A full page holds 40 cards.
        assertEquals(40, a.albumGridRecycler.getChildCount());
        assertEquals("Album 00", title(0));
        assertEquals("Album 39", title(39));
        assertEquals(UiStrings.translateFormat("tracks_count", 1), card(0).formatView.getText().toString());
        // Page 1 of 3: 85 albums in pages of 40 make 40, 40 and 5.
        assertEquals(UiStrings.translateFormat("page_info", 1, 3, 85), a.pageInfoText.getText().toString());
        // One index button per page.
        assertEquals(3, a.pageNavContainer.getChildCount());
        assertFalse(shows(a.libraryEmptyBox));
    }

    @Test
    public void allAlbumsTabFetchesPagesOfFortyFromTheHost() throws Exception {
        connect();
        openLibrary();
        a.tabAlbums.performClick();
        // The loading text shows before settle, while the request is still open.
        assertEquals(UiStrings.translate("loading_albums"), a.libraryEmptyText.getText().toString());
        settle();
        // Exactly one request, for offset 0 and limit 40, sorted by title ascending.
        assertEquals(1, count("GET /?offset=0&limit=40&sort=title&desc=false"));
        assertEquals(40, a.albumGridRecycler.getChildCount());
        assertTrue(shows(a.pageNavScroll));
        assertFalse(shows(a.libraryEmptyBox));
        a.btnNextPage.performClick();
        settle();
        // The next page asks from offset 40.
        assertEquals(1, count("GET /?offset=40&limit=40&sort=title&desc=false"));
        assertEquals("Album 40", title(0));
        assertEquals(UiStrings.translateFormat("page_info", 2, 3, 85), a.pageInfoText.getText().toString());
    }

    @Test
    public void pagingMovesByButtonsKeysAndIndexButNotPastEitherEnd() throws Exception {
        connect();
        openLibrary();
        // On page 0 the previous button leaves the page at 0.
        a.btnPrevPage.performClick();
        assertEquals(0, a.libraryPage);
        a.btnNextPage.performClick();
        settle();
        assertEquals("Album 40", title(0));
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(2, a.libraryPage);
        // The last page holds 85 - 80 = 5 albums.
        assertEquals(5, a.albumGridRecycler.getChildCount());
        assertEquals("Album 80", title(0));
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        a.btnNextPage.performClick();
        // After CHANNEL_UP and the next button, the page is still 2, the last one.
        assertEquals(2, a.libraryPage);
        key(KeyEvent.KEYCODE_PAGE_UP);
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        // PAGE_UP and CHANNEL_DOWN together bring the page from 2 back to 0.
        assertEquals(0, a.libraryPage);
        assertEquals("Album 00", title(0));
        // Index button 1 counts from 0, so it opens the second page, shown as page 2 of 3.
        a.pageNavContainer.getChildAt(1).performClick();
        settle();
        assertEquals(1, a.libraryPage);
        assertEquals("Album 40", title(0));
        assertEquals(UiStrings.translateFormat("page_info", 2, 3, 85), a.pageInfoText.getText().toString());
    }

    @Test
    public void openingAnAlbumShowsItsDetailOrPlaysATracklessOne() throws Exception {
        connect();
        openLibrary();
        card(1).itemView.performClick();
        settle();
        assertTrue(shows(a.trackDetailPanel));
        assertFalse(shows(a.albumWallRow));
        assertEquals("Album 01", a.detailAlbumTitle.getText().toString());
        assertEquals(UiStrings.translateFormat("tracks_count", 1), a.detailAlbumMeta.getText().toString());
        // The album has no cover, so the default drawable is shown.
        assertEquals(R.drawable.default_album_cover, shadowOf(a.detailCover.getDrawable()).getCreatedFromResId());
        assertEquals(1, a.trackListRecycler.getChildCount());
        // Rows read "number. title  m:ss": 61000 ms is 1:01.
        assertEquals("1. Song 01  1:01", row(0));
        key(KeyEvent.KEYCODE_ESCAPE);
        // Album 02 has no tracks, so its card plays at once instead of opening a detail.
        card(2).itemView.performClick();
        // The host moves on from a trackless album at once, to album 3.
        assertTrue(AppHarness.waitFor(() -> host.state.playing && (host.state.albumIndex == 2 || host.state.albumIndex == 3), 5000));
        assertTrue(host.received.contains(12));
        assertEquals(ViewMode.STAGE, a.currentScreen);
        // The banner names the album that was started.
        assertEquals("Album 02", a.topToastBanner.getText().toString());
    }

    @Test
    public void aTrackPlaysByPoolIndexOrByAlbumPath() throws Exception {
        connect();
        openLibrary();
        a.btnNextPage.performClick();
        settle();
        // Card 5 on the second page is pool index 45.
        card(5).itemView.performClick();
        a.trackListRecycler.getChildAt(0).performClick();
        assertTrue(AppHarness.waitFor(() -> host.state.albumIndex == 45 && host.state.playing, 5000));
        // A play from the pool tab reached the host as frame type 10.
        assertTrue(host.received.contains(10));
        assertEquals(ViewMode.STAGE, a.currentScreen);
        openLibrary();
        a.tabAlbums.performClick();
        settle();
        // Card 3 of the all-albums tab is Album 03.
        card(3).itemView.performClick();
        a.trackListRecycler.getChildAt(0).performClick();
        assertTrue(AppHarness.waitFor(() -> host.state.albumIndex == 3, 5000));
        // The same kind of play from the all-albums tab reached the host as frame type 12.
        assertTrue(host.received.contains(12));
        assertEquals(ViewMode.STAGE, a.currentScreen);
    }

    @Test
    public void favouritesTabAndLongPressOrMenuKeyToggleAFavourite() throws Exception {
        connect();
        openLibrary();
        card(0).itemView.performLongClick();
        settle();
        // Favourites are stored under the album's path.
        assertTrue(host.library.favourites.contains("/music/a00"));
        assertEquals(UiStrings.translateFormat("fav_added", "Album 00"), a.cornerToastBadge.getText().toString());
        // Menu on a focused card acts as its long press and does not open the settings.
        assertTrue(card(1).itemView.requestFocus());
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.library.favourites.contains("/music/a01"));
        assertFalse(shows(a.settingsDrawerOverlay));
        a.tabFavorites.performClick();
        settle();
        // Before any list is handed in, the favourites tab shows the empty text.
        assertEquals(UiStrings.translate("empty_list"), a.libraryEmptyText.getText().toString());
        // The host's favourites answer cannot be told from its pool answer: hand the list in.
        new AlbumsCallback(0, a, false).onResult(new ArrayList<>(a.poolState.albums.subList(0, 2)));
        settle();
        assertEquals(2, a.albumGridRecycler.getChildCount());
        assertEquals("Album 01", title(1));
        // A long press on a card that is already a favourite removes it.
        card(0).itemView.performLongClick();
        settle();
        assertFalse(host.library.favourites.contains("/music/a00"));
        assertEquals(UiStrings.translateFormat("fav_removed", "Album 00"), a.cornerToastBadge.getText().toString());
    }

    @Test
    public void cdTabShowsTheDiscAndPlaysItsTrack() throws Exception {
        connect();
        openLibrary();
        // The CD tab stays hidden until a drive list arrives.
        assertFalse(shows(a.tabCd));
        // The drive list is a GET without query: hand in what the host would send.
        new ListUpdate(a, List.of(new DriveInfo("sr0", "Drive")), 3).run();
        assertTrue(shows(a.tabCd));
        a.tabCd.performClick();
        settle();
        // No disc in drive sr0.
        assertEquals(1, count("GET /?drive=sr0"));
        assertEquals(UiStrings.translate("cd_no_disc"), a.libraryEmptyText.getText().toString());
        // With no disc, a retry button shows and the pagination bar is hidden.
        assertTrue(shows(a.btnLibRetry));
        assertFalse(shows(a.paginationBar));
        new ListUpdate(a, List.of(new DriveInfo("sr9", "Drive")), 3).run();
        // Retry asks for the drive in the newest list, now sr9.
        a.btnLibRetry.performClick();
        settle();
        assertEquals(1, count("GET /?drive=sr9"));
        assertTrue(shows(a.trackDetailPanel));
        assertFalse(shows(a.libraryEmptyBox));
        assertEquals("Live at the Mühle", a.detailAlbumTitle.getText().toString());
        // 180000 ms is 3:00; "Two" has a duration of 0, so its row has no time.
        assertEquals("1. One  3:00", row(0));
        assertEquals("2. Two", row(1));
        // Nothing plays until a track is chosen.
        assertFalse(host.state.playing);
        a.trackListRecycler.getChildAt(1).performClick();
        settle();
        // Track numbers count from 1, so the second row asks for track=2.
        assertEquals(1, count("POST /?drive=sr9&track=2"));
        assertTrue(host.state.playing);
        assertEquals(UiStrings.translateFormat("cd_playing_track", 2), a.topToastBanner.getText().toString());
        assertEquals(ViewMode.STAGE, a.currentScreen);
    }

    @Test
    public void externalAndNasTabsShowTheAlbumsUnderTheirSources() throws Exception {
        connect();
        openLibrary();
        // Source lists are GETs without query: hand them in.
        new ListUpdate(a, List.of(new SourceEntry("USB", "/usb")), 0).run();
        assertTrue(shows(a.tabExt));
        a.tabExt.performClick();
        settle();
        // Exactly one request with this query is logged for the external source.
        assertEquals(1, count("GET /?offset=50&limit=50&sort=path&desc=false"));
        // Only the three albums under /usb, 80 to 82, are shown.
        assertEquals(3, a.albumGridRecycler.getChildCount());
        assertEquals("Album 80", title(0));
        assertEquals("Album 82", title(2));
        // As when the library reopens on a saved NAS source: the list arrives while the tab shows.
        a.tabNas.performClick();
        new ListUpdate(a, List.of(new SourceEntry("NAS", "/nas")), 1).run();
        settle();
        assertTrue(shows(a.tabNas));
        // The two albums under /nas, 83 and 84.
        assertEquals(2, a.albumGridRecycler.getChildCount());
        assertEquals("Album 83", title(0));
    }

    @Test
    public void retryLoadsTheSourceAgainAndBackReturnsToTheStage() throws Exception {
        connect();
        openLibrary();
        // No album lies under /card yet, so the tab shows the empty text and a retry button.
        new ListUpdate(a, List.of(new SourceEntry("Card", "/card")), 0).run();
        a.tabExt.performClick();
        settle();
        assertEquals(UiStrings.translate("empty_list"), a.libraryEmptyText.getText().toString());
        assertTrue(shows(a.btnLibRetry));
        synchronized (host.state) {
            // The library is changed under host.state's lock, as the other host edits in these
            // tests are.
            host.library.albums.add(new Library.Album("/card/b", "Card Album", "Artist", 1, 44100, 16, new ArrayList<>()));
        }
        // Retry fetches the same source again and now finds the new album.
        a.btnLibRetry.performClick();
        settle();
        assertFalse(shows(a.libraryEmptyBox));
        assertEquals("Card Album", title(0));
        a.btnLibBackStage.performClick();
        // Back goes to the stage and hides the library container.
        assertEquals(ViewMode.STAGE, a.currentScreen);
        assertTrue(shows(a.stageContainer));
        assertFalse(shows(a.libraryContainer));
    }

    @Test
    public void dacDialogListsSwitchesAndToastsForOneOrNone() throws Exception {
        connect();
        a.btnStageSettings.performClick();
        a.setDacSwitch.performClick();
        settle();
        assertTrue(shows(a.dacDialogOverlay));
        // One row per DAC in the host's library.
        assertEquals(3, a.dacListContainer.getChildCount());
        String active = UiStrings.translate("dac_active_tag");
        // The first row carries the active tag.
        assertTrue(((TextView) a.dacListContainer.getChildAt(0)).getText().toString().endsWith(active));
        // Row 2 is Headphone Amp; choosing it closes the dialog and sets the host's DAC index to
        // 2.
        a.dacListContainer.getChildAt(2).performClick();
        settle();
        assertFalse(shows(a.dacDialogOverlay));
        assertEquals(2, host.state.dacIndex);
        // The shown name joins the DAC's name, its 768000 rate as 768kHz and a DSD tag.
        String name = "Headphone Amp (768kHz DSD)";
        assertEquals(UiStrings.translateFormat("dac_switched", name), a.cornerToastBadge.getText().toString());
        assertEquals(UiStrings.translateFormat("set_dac", name), a.setDacSwitch.getText().toString());
        synchronized (host.state) {
            // Removes rows 1 and 2, leaving one DAC, so the dialog does not open and the only-one
            // toast shows.
            host.library.dacs.subList(1, 3).clear();
        }
        a.setDacSwitch.performClick();
        settle();
        assertFalse(shows(a.dacDialogOverlay));
        assertEquals(UiStrings.translate("dac_only_one"), a.cornerToastBadge.getText().toString());
        synchronized (host.state) {
            // With no DAC left, the switch fails and shows its failure toast.
            host.library.dacs.clear();
        }
        a.setDacSwitch.performClick();
        settle();
        assertFalse(shows(a.dacDialogOverlay));
        assertEquals(UiStrings.translate("dac_switch_failed"), a.cornerToastBadge.getText().toString());
    }
}
