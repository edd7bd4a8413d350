package app.core;

import android.view.View;

import com.prilavex.tv.MainActivity;

/**
 * Click listener for the two buttons that do not go through ClickListener: kind 0 opens the
 * settings drawer of a MainActivity, kind 1 runs a ConnectAction.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            ((MainActivity) target).openSettings();
        } else {
            ((ConnectAction) target).run();
        }
    }
}
