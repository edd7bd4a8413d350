package app.core;

import android.view.View;
import android.view.Window;

/** System bars before API 30, through the decor view's system UI flags. */
public class BarsPre23 extends CompatUtils {
    public final Window window;

    public BarsPre23(Window window, ContentRequest request) {
        this.window = window;
    }

    @Override
    public final void hideBars() {
        View decor = window.getDecorView();
        // 4 is SYSTEM_UI_FLAG_FULLSCREEN and 2 is SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | 4 | 2);
    }

    @Override
    public final void setSwipeBehavior() {
        View decor = window.getDecorView();
        // 0x800 is SYSTEM_UI_FLAG_IMMERSIVE and 0x1000 is IMMERSIVE_STICKY: a swipe shows the bars
        // for a moment only.
        decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~0x800) | 0x1000);
    }
}
