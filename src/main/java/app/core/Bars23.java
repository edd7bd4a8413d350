package app.core;

import android.view.Window;

/** API 23 to 25: the same flags as before API 23. */
public final class Bars23 extends BarsPre23 {
    public Bars23(Window window, ContentRequest request) {
        super(window, request);
    }
}
