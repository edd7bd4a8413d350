package app.core;

import android.view.Window;

/** API 30 window call, kept apart so older releases never load it. */
public final class SystemBarsHelper {
    public static void setFitsSystemWindows(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
