/*
 * Hides the status and navigation bars on API 30 and later through the window's
 * WindowInsetsController, and makes a swipe reveal them only for a moment.
 */
package app.core;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** System bars on API 30 and later, through the window's insets controller. */
public final class Bars30 extends CompatUtils {
    public final Window window;

    public Bars30(Window window, ContentRequest request) {
        this.window = window;
    }

    @Override
    public final void hideBars() {
        WindowInsetsController controller = window.getInsetsController();
        // When the controller is null, both methods do nothing rather than throw.
        if (controller != null) {
            // Both bar types are combined into one mask, so a single hide call covers them.
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        }
    }

    @Override
    public final void setSwipeBehavior() {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
