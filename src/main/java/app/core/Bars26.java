package app.core;

import android.view.Window;

/** API 26 to 29: the same flags as before API 23. */
public final class Bars26 extends BarsPre23 {
    public Bars26(Window window, ContentRequest request) {
        super(window, request);
    }
}
