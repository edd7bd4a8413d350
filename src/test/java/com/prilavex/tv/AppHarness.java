package com.prilavex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts MainActivity behind its start-up check, the way every test and the start command do. */
public final class AppHarness {
    public static ActivityController<MainActivity> controller;

    private AppHarness() {
    }

    /** Builds the activity, runs what onCreate runs after its check, then starts and shows it. */
    public static MainActivity start() {
        create();
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Builds the activity and runs what onCreate runs after its check; no posted work has run yet. */
    public static MainActivity create() {
        // SpectrumView reposts a frame callback forever; paused, each idleFor(16 ms) runs one frame.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().createScreen(null);
        return controller.get();
    }

    /** Runs the main looper's work due within the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads and the main looper run until cond holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(16);
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    /** The texts of every shown TextView under root, one per line. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
