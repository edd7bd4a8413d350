package com.prilavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import app.core.UiStrings;
import app.core.ViewMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts behind its check on the search screen and begins to look for the host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartTest {
    @Test
    public void startShowsSearchScreenAndDiscovers() {
        MainActivity a = AppHarness.create();
        // Before the looper runs: the search screen, translated, with the IP field; discovery begun.
        assertEquals(View.VISIBLE, a.searchContainer.getVisibility());
        assertEquals(UiStrings.translate("searching"), a.statusText.getText().toString());
        assertEquals(Color.parseColor("#D0D0D0"), a.statusText.getCurrentTextColor());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        assertEquals(View.GONE, a.manualInputContainer.getVisibility());
        assertEquals(UiStrings.translate("hint_ip"), a.ipInput.getHint().toString());
        assertEquals(UiStrings.translate("btn_connect"), a.connectBtn.getText().toString());
        assertEquals(UiStrings.translate("btn_retry"), a.retryBtn.getText().toString());
        assertTrue(a.discoveryListener != null || a.discoveryRunning.get());
        AppHarness.controller.start().postCreate(null).resume().visible();
        // Discovery's host lookup (the hidden name is loopback) answers and connects.
        assertTrue(AppHarness.waitFor(() -> a.discoveryRunning.get() && a.currentScreen == ViewMode.STAGE, 5000));
        assertEquals(View.GONE, a.searchContainer.getVisibility());
    }
}
