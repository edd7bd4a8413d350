/*
 * Watches network service discovery and starts resolving the first found service whose name
 * matches the configured service type. The activity's multicastAcquired flag acts as a lock, so
 * only one resolve starts until something clears it. Discovery is stopped if it fails to start,
 * and all other callbacks are ignored.
 */
package app.core;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.prilavex.tv.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceDiscoveryListener implements android.net.nsd.NsdManager.DiscoveryListener {
    public final com.prilavex.tv.MainActivity activity;
    public ServiceDiscoveryListener(com.prilavex.tv.MainActivity activity) { this.activity = activity; }
    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }
    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }
    @Override
    public final void onServiceFound(NsdServiceInfo serviceInfo) {
        MainActivity mainActivity = activity;
        AtomicBoolean multicastHeld = mainActivity.multicastAcquired;
        String serviceName = serviceInfo.getServiceName();
        // Resolving starts only while discoveryRunning is false, and compareAndSet lets just one
        // caller claim the flag.
        if (Strings.contains(serviceName, (String) HandshakeHeaders.serviceType.getValue(), true) && !mainActivity.discoveryRunning.get() && multicastHeld.compareAndSet(false, true)) {
            try {
                NsdManager nsdManager = mainActivity.nsdManager;
                if (nsdManager == null) {
                    ThrowHelper.throwUninitialized("nsdManager");
                    nsdManager = null;
                }
                nsdManager.resolveService(serviceInfo, new ResolveListener(mainActivity));
            } catch (Exception e) {
                // Clearing the flag after a failed resolveService call lets a later found service
                // try again.
                multicastHeld.set(false);
            }
        }
    }
    @Override
    public final void onServiceLost(NsdServiceInfo serviceInfo) {
    }
    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        activity.stopDiscovery();
    }
    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
