package app.core;

import android.view.WindowManager;

/** API 23 display-mode field, kept apart so older releases never load it. */
public final class ModeHelper {
    public static void setPreferredModeId(WindowManager.LayoutParams params, int modeId) {
        params.preferredDisplayModeId = modeId;
    }
}
