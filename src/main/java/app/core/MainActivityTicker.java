package app.core;

import android.os.SystemClock;

import com.prilavex.tv.MainActivity;

/**
 * Self-reposting timers on mainHandler; onDestroy removes them. Kind 0 runs every 250 ms: it marks
 * the refresh rate as settled and moves the progress, time and lyric lines on between state
 * messages. Kind 1 runs every three minutes and shifts the whole screen a few dp along a small
 * cycle, so static text does not burn in.
 */
public final class MainActivityTicker implements Runnable {
    // Offsets in dp, one step per run; the cycle ends where it starts.
    private static final int[] SHIFT_X = {0, 3, 3, 0, -3, -3, -3, 0, 3};
    private static final int[] SHIFT_Y = {0, 0, 3, 3, 3, 0, -3, -3, -3};
    public final MainActivity activity;
    public final int kind;

    public MainActivityTicker(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        if (kind == 0) {
            a.signalLocked = true;
            if (a.currentScreen != ViewMode.SEARCH) {
                a.updateLyrics();
                a.updateStatusLine();
            }
            a.mainHandler.postDelayed(this, 250L);
            return;
        }
        a.stepCount = (a.stepCount + 1) % SHIFT_X.length;
        a.stepTime = SystemClock.elapsedRealtime();
        float density = a.getResources().getDisplayMetrics().density;
        a.pixelShiftContainer.setTranslationX(SHIFT_X[a.stepCount] * density);
        a.pixelShiftContainer.setTranslationY(SHIFT_Y[a.stepCount] * density);
        a.mainHandler.postDelayed(this, 180000L);
    }
}
