package app.core;

import android.view.View;

/**
 * Posted focus move onto a view once it is laid out. Kind 0 follows a DAC switch, 1 the stage, 2 a
 * closed DAC dialog and 3 an opened one; all of them request focus.
 */
public final class OverlayShowTask implements Runnable {
    public final View target;
    public final int kind;

    public OverlayShowTask(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        target.requestFocus();
    }
}
