package app.core;

import android.os.SystemClock;
import android.view.View;

import com.prilavex.tv.MainActivity;

/**
 * Back handling of MainActivity. The first case that applies wins: an open overlay closes, the
 * full spectrum and the library go back toward the stage, a track detail goes back to its grid,
 * and on the stage or search screen a second press within two seconds ends the activity.
 */
public final class BackCallback {
    public final MainActivity activity;
    // elapsedRealtime of the first press of an exit pair; 0 when none is pending.
    public long lastBackAt;

    public BackCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void handleOnBackPressed() {
        MainActivity a = activity;
        if (a.zenOverlay.getVisibility() == View.VISIBLE) {
            a.hideZen();
        } else if (a.shutdownDialogOverlay.getVisibility() == View.VISIBLE) {
            a.hideShutdownDialog();
        } else if (a.dacDialogOverlay.getVisibility() == View.VISIBLE) {
            a.hideDacDialog(true);
        } else if (a.settingsDrawerOverlay.getVisibility() == View.VISIBLE) {
            a.closeSettings();
        } else if (a.currentScreen == ViewMode.FULL_SPECTRUM) {
            a.showStage();
        } else if (a.currentScreen == ViewMode.LIBRARY) {
            // A track detail (not of a CD) goes back to its grid, focused on the album it came from.
            if (a.trackDetailPanel.getVisibility() == View.VISIBLE && a.libraryMode != ListSource.CD) {
                a.showLibrary(a.libraryMode, a.libraryPage, false, a.libraryState.focusKey);
            } else {
                a.showStage();
            }
        } else {
            long now = SystemClock.elapsedRealtime();
            if (lastBackAt != 0 && now - lastBackAt < 2000L) {
                a.finish();
                return;
            }
            lastBackAt = now;
            a.showTopToast(2000L, UiStrings.translate("exit_confirm"));
        }
    }
}
