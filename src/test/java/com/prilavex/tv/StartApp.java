package com.prilavex.tv;

import static org.junit.Assert.assertTrue;

import app.core.ViewMode;
import host.HostServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): starts the app behind its start-up check, prints the search screen,
 * then starts the stand-in host, connects the app to it and prints the stage. Not matched by the
 * default test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity a = AppHarness.create();
        // Before the looper runs, so before discovery's host lookup can answer.
        System.out.println("== search screen ==\n" + AppHarness.screenText(a.pixelShiftContainer.getRootView()));
        AppHarness.controller.start().postCreate(null).resume().visible();
        try (HostServer host = HostServer.start(0)) {
            a.ipInput.setText("127.0.0.1:" + host.port());
            a.connectBtn.performClick();
            assertTrue(AppHarness.waitFor(() -> a.currentScreen == ViewMode.STAGE && !a.poolState.albums.isEmpty(), 10000));
            AppHarness.idle(3000);
            System.out.println("== stage (host 127.0.0.1:" + host.port() + ") ==\n" + AppHarness.screenText(a.pixelShiftContainer.getRootView()));
        }
    }
}
