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
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public final void setSwipeBehavior() {
        View decor = window.getDecorView();
        // A swipe shows the bars for a moment only.
        decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE) | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
