package app.core;

import com.prilavex.tv.MainActivity;

/**
 * A change of the WebSocket connection, on the UI thread. Once connected the host pushes its full
 * state, so only a lost connection is shown: a notice while the client reconnects.
 */
public final class ConnectionChangeAction implements Runnable {
    public final MainActivity activity;
    public final boolean connected;

    public ConnectionChangeAction(MainActivity activity, boolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        if (!connected && a.currentScreen != ViewMode.SEARCH) {
            a.showTopToast(3000L, UiStrings.translateFormat("reconnecting", a.currentHost));
        }
    }
}
