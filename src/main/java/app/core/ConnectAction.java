package app.core;

import android.content.Context;

import com.prilavex.tv.MainActivity;

/** Manual connect from the IP field (connect button or IME action); kind 1 is the only kind made. */
public final class ConnectAction implements Runnable {
    public final MainActivity activity;

    public ConnectAction(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        String host = a.ipInput.getText().toString().trim();
        if (host.length() == 0) {
            a.showCornerToast(2000L, UiStrings.translate("toast_empty_ip"));
            return;
        }
        // Saved as discovery saves a found host, so the next start fills the field with it.
        a.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putString("last_host", host).apply();
        a.stopDiscovery();
        // Claims the search as found, so neither its timeout nor a late lookup replaces this host.
        a.discoveryRunning.set(true);
        a.connectToHost(host);
    }
}
