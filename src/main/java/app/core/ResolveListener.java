/*
 * Handles NSD resolve answers. A failed resolve, or one without a host address, clears
 * multicastAcquired so a later sighting may resolve again. A resolved address is joined with its
 * port. Only the first answer to flip discoveryRunning goes on: it cancels the discovery timeout,
 * stops discovery and posts TaskRunnable kind 2 with that host to the UI thread.
 */
package app.core;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.prilavex.tv.MainActivity;

import java.net.InetAddress;

/**
 * Resolves the host NSD found. The first answer (discoveryRunning flips) connects, as the
 * host-name fallback (MainActivityAction 14) does; a failure frees the resolve for a later sighting.
 */
public final class ResolveListener implements NsdManager.ResolveListener {
    public final MainActivity activity;

    public ResolveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        activity.multicastAcquired.set(false);
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        MainActivity a = activity;
        InetAddress address = serviceInfo.getHost();
        String hostAddress = address != null ? address.getHostAddress() : null;
        // A missing or empty address is handled like onResolveFailed.
        if (hostAddress == null || hostAddress.length() == 0) {
            a.multicastAcquired.set(false);
            return;
        }
        String formattedHost = MainActivity.formatHostAddress(hostAddress, serviceInfo.getPort());
        // compareAndSet lets one racing answer through; later answers are dropped.
        if (a.discoveryRunning.compareAndSet(false, true)) {
            a.mainHandler.removeCallbacks(a.discoveryTimeoutRunnable);
            a.stopDiscovery();
            a.runOnUiThread(new TaskRunnable(a, 2, formattedHost));
        }
    }
}
