/*
 * Answers the owner interfaces by forwarding to a HostActivity: the saved-state registry comes
 * from its savedStateController, and the view model store and lifecycle come straight from it. It
 * also owns a StoreRegistry and a Handler, both created in the constructor.
 */
package app.core;

import android.os.Handler;

/** Host callbacks bound to a {@link HostActivity}, exposing its saved state, store and lifecycle. */
public final class HostDelegate implements ComponentOwner, StorageOwner, ViewOwner {
    public final HostActivity host;
    public final StoreRegistry store;
    public final HostActivity context;
    public final Handler handler;

    @Override
    public final SavedStateRegistry getDelegate() { return host.savedStateController.registry; }

    @Override
    public final ViewModelStore getViewModelStore() { return host.getViewModelStore(); }

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() { return host.lifecycle; }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this constructor must run
     * on a thread that has one.
     */
    public HostDelegate(HostActivity host) { this.host = host; Handler handler = new Handler(); this.store = new StoreRegistry(); this.context = host; this.handler = handler; }

}
