/*
 * Runs MainActivity through AppHarness against a HostServer on a free port and checks both what
 * each UI action sends to the host and how the host's answers show on screen. start waits for the
 * discovery fallback to reach the stage; connect then types the host's address and waits until the
 * host counts one connection, the pool has albums and the stage shows album 0's first track. Host
 * state is read under its own lock through st, and the frame types the host received are copied
 * under that list's lock. After each test the app's socket client is closed, then the host.
 */
package com.prilavex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.core.UiStrings;
import app.core.ViewMode;
import host.HostServer;
import host.PlayerState;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The link to the host: each test drives one job of the app against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class HostLinkTest {
    /**
     * A new host is started for each test, so connection counts, received frames and requests
     * begin empty.
     */
    private HostServer host;
    private MainActivity a;

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports.
        host = HostServer.start(0);
    }

    @After
    public void stop() {
        if (a != null) {
            // a is still null when a test fails before the app starts.
            a.wsClient.close();
        }
        host.close();
    }

    /** Starts the app; the discovery fallback first connects to port 80 and shows the stage. */
    private MainActivity start() {
        a = AppHarness.start();
        // The result is not checked here; the awaits that follow fail if the app never reaches the
        // stage.
        AppHarness.waitFor(() -> a.discoveryRunning.get() && a.currentScreen == ViewMode.STAGE, 5000);
        return a;
    }

    /** Starts the app and connects it by hand; returns once the stage shows the host's track. */
    private MainActivity connect() {
        start();
        // Discovery's fallback went to port 80, so the host's connection count of 1 below can only
        // be this typed link.
        a.ipInput.setText("127.0.0.1:" + host.port());
        a.connectBtn.performClick();
        // The track title is compared with the host's own library, so a stale stage from another
        // source does not pass.
        await(() -> host.connectionCount() == 1 && !a.poolState.albums.isEmpty() && text(a.stageTrackTitle).equals(track(0, 0)));
        return a;
    }

    private static void await(BooleanSupplier cond) {
        // A timeout surfaces as an assertion failure instead of a silent false.
        assertTrue(AppHarness.waitFor(cond, 10000));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private String track(int album, int track) {
        // Titles come from the host's library, so the tests need not hard-code them.
        return host.library.albums.get(album).tracks().get(track).title();
    }

    private void key(int keyCode) {
        // Both halves of a press are sent, as a remote would, whichever of them the activity acts
        // on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The host's state, seen after its last change under the lock. */
    private PlayerState st() {
        // Entering the lock makes the host thread's last change visible; the fields are then read
        // outside it.
        synchronized (host.state) {
            return host.state;
        }
    }

    private List<Integer> received() {
        synchronized (host.received) {
            // A copy lets the tests stream over the frame types while the host thread keeps
            // appending.
            return new ArrayList<>(host.received);
        }
    }

    @Test
    public void manualConnect() {
        start();
        // Where a failed discovery leaves the app.
        a.showSearchScreen("");
        // Whitespace alone counts as an empty address: only the toast appears.
        a.ipInput.setText("  ");
        a.connectBtn.performClick();
        assertEquals(UiStrings.translate("toast_empty_ip"), text(a.cornerToastBadge));
        assertEquals(View.VISIBLE, a.cornerToastBadge.getVisibility());
        a.ipInput.setText("127.0.0.1:" + host.port());
        // The keyboard's done action connects just as the button does.
        a.ipInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(ViewMode.STAGE, a.currentScreen);
        assertEquals(View.VISIBLE, a.stageContainer.getVisibility());
        // The address is already saved as last_host before the connection completes.
        assertEquals("127.0.0.1:" + host.port(), a.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).getString("last_host", ""));
        await(() -> host.connectionCount() == 1 && text(a.stageTrackTitle).equals(track(0, 0)));
        assertEquals("127.0.0.1:" + host.port(), a.currentHost);
        // An IPv6 literal keeps its brackets in the host text and in the address the requests use.
        String v6 = "[::ffff:127.0.0.1]:" + host.port();
        // Later requests are counted from here, so the earlier connection's requests do not count.
        int asked = host.requests.size();
        a.showSearchScreen("");
        a.ipInput.setText(v6);
        a.connectBtn.performClick();
        assertEquals(v6, a.currentHost);
        // Back to exactly one: the previous link ended and only the bracketed address is
        // connected.
        await(() -> host.connectionCount() == 1);
        // Opening the library asks the host over HTTP for drives, sources, USB and NAS.
        a.btnStageLibrary.performClick();
        // At least four more HTTP requests, one for each list the library asks for.
        await(() -> host.requests.size() >= asked + 4);
    }

    @Test
    public void stageShowsHostState() {
        synchronized (host.state) {
            // Set before connecting, so the first state the app receives already sits at 6 s.
            host.state.positionMs = 6000;
        }
        connect();
        await(() -> text(a.lyricCurrent).length() > 0);
        assertEquals("Harbour Lights", text(a.stageAlbumTitle));
        assertEquals("FLAC · 24bit · 96kHz · DAC-Perfect", text(a.stageAudioBadge));
        assertEquals("0:06", text(a.stageTimeCur));
        assertEquals("3:34", text(a.stageTimeTotal));
        // The bar runs from 0 to 1000: 6000 * 1000 / 214000 is 28 after integer division.
        assertEquals(6000 * 1000 / 214000, a.stageProgressBar.getProgress());
        assertTrue(text(a.stageStatusRight).startsWith("VOL 40%  ·  "));
        // At 6 s the current lyric line and the one after it are both shown.
        assertEquals("the boats lie down to sleep", text(a.lyricCurrent));
        assertEquals("and the harbour keeps the time", text(a.lyricNext));
        assertEquals(View.VISIBLE, a.stageLyricBox.getVisibility());
    }

    @Test
    public void transportButtonsAndMediaKeys() {
        connect();
        a.btnStagePlayPause.performClick();
        // The label changes only after the host's answer, so waiting for it also waits for that
        // answer.
        await(() -> st().playing && text(a.btnStagePlayPause).equals(UiStrings.translate("btn_pause")));
        a.btnStageNext.performClick();
        await(() -> st().trackIndex == 1 && text(a.stageTrackTitle).equals(track(0, 1)));
        a.btnStagePrev.performClick();
        await(() -> st().trackIndex == 0 && text(a.stageTrackTitle).equals(track(0, 0)));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        await(() -> st().trackIndex == 1 && text(a.stageTrackTitle).equals(track(0, 1)));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        await(() -> st().trackIndex == 0 && text(a.stageTrackTitle).equals(track(0, 0)));
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        await(() -> !st().playing && text(a.btnStagePlayPause).equals(UiStrings.translate("btn_play")));
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        await(() -> st().playing && text(a.btnStagePlayPause).equals(UiStrings.translate("btn_pause")));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        await(() -> !st().playing && text(a.btnStagePlayPause).equals(UiStrings.translate("btn_play")));
    }

    @Test
    public void volumeKeysStepThrottleAndLock() {
        connect();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // Within 85 ms of the last accepted press: dropped.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // Checked without waiting: the toast and the status show 40 plus one step of 2 at once,
        // before the host confirms, and the dropped second press added nothing.
        assertEquals(UiStrings.translateFormat("volume_toast", 42), text(a.cornerToastBadge));
        assertTrue(text(a.stageStatusRight).startsWith("VOL 42%"));
        await(() -> st().volume == 42);
        // Moves the looper clock beyond the 85 ms window, so the next press is accepted.
        AppHarness.idle(100);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        await(() -> st().volume == 40 && text(a.stageStatusRight).startsWith("VOL 40%"));
        // Two volume frames reached the host: the accepted up and the down; the dropped press sent
        // none.
        assertEquals(2, received().stream().filter(t -> t == 9).count());
        // Bit-Perfect (play mode 0) locks the volume: a notice, nothing sent.
        a.setPlayMode.performClick();
        await(() -> st().playMode == 0 && text(a.stageStatusRight).startsWith("BitPerfect"));
        AppHarness.idle(100);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // The notice replaces the volume toast and no frame is sent.
        assertEquals(UiStrings.translate("bitperfect_vol_lock"), text(a.cornerToastBadge));
        // Frames leave in order: once the next one arrived, a volume frame would have too.
        a.setPlayMode.performClick();
        await(() -> st().playMode == 1);
        // Still two volume frames, even though the play-mode frame sent after the locked press has
        // arrived.
        assertEquals(2, received().stream().filter(t -> t == 9).count());
    }

    @Test
    public void settingsThatTalkToTheHost() {
        connect();
        // On the stage the menu key opens the settings drawer.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, a.settingsDrawerOverlay.getVisibility());
        a.setPlayMode.performClick();
        await(() -> st().playMode == 0);
        a.setCacheMode.performClick();
        await(() -> st().ramCache);
        a.setFullBit.performClick();
        await(() -> st().fullBit);
        a.setLoopMode.performClick();
        await(() -> st().loopMode == 1);
        a.setShuffle.performClick();
        // The labels follow the host's answer, which comes after the host took the change.
        await(() -> st().shuffle == 1 && text(a.setShuffle).equals(UiStrings.translate("set_shuffle_on")));
        // The first 16 is the state request after connecting; cache and full bit ask again.
        assertEquals(List.of(16, 13, 23, 16, 23, 16, 14, 15), received());
        // Each label is read once the last answer is in, so all of them show the host's final
        // values.
        assertEquals(UiStrings.translateFormat("set_playmode", "Bit-Perfect"), text(a.setPlayMode));
        assertEquals(UiStrings.translate("set_cache_ram"), text(a.setCacheMode));
        assertEquals(UiStrings.translate("set_fullbit_on"), text(a.setFullBit));
        assertEquals(UiStrings.translateFormat("set_loop", UiStrings.translate("loop_single")), text(a.setLoopMode));
        // The app's own playback state follows the host's answers as well as its labels.
        assertEquals(0, a.playbackState.playMode);
        assertTrue(a.playbackState.ramCache);
    }

    @Test
    public void shutdownDialog() {
        connect();
        a.openSettings();
        a.setShutdownHost.performClick();
        assertEquals(View.VISIBLE, a.shutdownDialogOverlay.getVisibility());
        // Opening the dialog closes the drawer behind it.
        assertEquals(View.GONE, a.settingsDrawerOverlay.getVisibility());
        a.btnShutdownCancel.performClick();
        assertEquals(View.GONE, a.shutdownDialogOverlay.getVisibility());
        // Cancel sent nothing: the host still plays what follows.
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        await(() -> st().playing);
        // The play key was handled after cancel; had cancel sent a shutdown, it would have reached
        // the host before the play.
        assertFalse(st().shutDown);
        a.setShutdownHost.performClick();
        a.btnShutdownConfirm.performClick();
        assertEquals(View.GONE, a.shutdownDialogOverlay.getVisibility());
        // Confirm closes the dialog and shows the banner at once; the host's shutDown flag only
        // follows later.
        assertEquals(UiStrings.translate("shutdown_sent"), text(a.topToastBanner));
        await(() -> st().shutDown);
    }

    @Test
    public void switchHost() {
        connect();
        a.openSettings();
        // Switching host leaves the stage for the search screen with manual entry shown and stops
        // the client.
        a.setSwitchHost.performClick();
        assertEquals(ViewMode.SEARCH, a.currentScreen);
        assertEquals(View.VISIBLE, a.searchContainer.getVisibility());
        assertEquals(View.VISIBLE, a.manualInputContainer.getVisibility());
        assertEquals(View.GONE, a.stageContainer.getVisibility());
        assertEquals(UiStrings.translate("hint_ip"), text(a.statusText));
        await(() -> host.connectionCount() == 0);
        // The client's running flag is cleared as well as the host seeing no connection.
        assertFalse(a.wsClient.running.get());
    }

    @Test
    public void stormOverlayFollowsScan() {
        connect();
        host.startScan(1, 4, 400);
        // While the host reports a scan, the overlay shows the same percent in its text and in its
        // bar.
        await(() -> a.stormOverlay.getVisibility() == View.VISIBLE
                && text(a.stormText).equals(UiStrings.translateFormat("library_scanning", 50)) && a.stormProgressBar.getProgress() == 50);
        await(() -> a.stormOverlay.getVisibility() == View.GONE);
        // After the overlay hides, the bar is left at 100.
        assertEquals(100, a.stormProgressBar.getProgress());
        assertFalse(a.stormActive);
        // The finished library scan raised the revision, so the app fetched the pool again.
        await(() -> a.poolState.revision == 2);
    }

    @Test
    public void lostConnectionReconnects() {
        connect();
        // The banner shows the reconnecting text with the last host's address.
        host.dropConnections();
        await(() -> a.topToastBanner.getVisibility() == View.VISIBLE
                && text(a.topToastBanner).equals(UiStrings.translateFormat("reconnecting", "127.0.0.1:" + host.port())));
        // A second state request (type 16) means the app asked for the full state again after it
        // reconnected.
        await(() -> host.connectionCount() == 1 && received().stream().filter(t -> t == 16).count() == 2);
    }

    @Test
    public void spectrumReachesBothViews() {
        connect();
        a.btnStagePlayPause.performClick();
        // Both views are fed from the same frames, so both must show a level above zero once
        // playing.
        await(() -> a.fullSpectrumView.levels[0] > 0 && a.miniSpectrumView.levels[0] > 0);
        byte[] frame;
        synchronized (host.state) {
            // Stops the ticker's frames; the last one sent was built from this same state.
            frame = host.state.push(PlayerState.SPECTRUM);
            host.state.playing = false;
        }
        double[] bands = new double[16];
        for (int i = 0; i < 16; i++) {
            // Band bytes sit at offsets 8 to 23; & 255 reads each one unsigned, so 0xFF gives 1.0
            // rather than a negative level.
            bands[i] = (frame[8 + i] & 255) / 255.0;
        }
        // The array must match exactly, because levels come straight from the frame bytes.
        await(() -> java.util.Arrays.equals(bands, a.fullSpectrumView.levels));
        assertArrayEquals(bands, a.miniSpectrumView.levels, 0);
        // The first header level comes from byte 2 of the same frame, scaled in the same way.
        assertEquals((frame[2] & 255) / 255.0f, a.fullSpectrumView.renderState.headerLevel0, 0);
    }
}
