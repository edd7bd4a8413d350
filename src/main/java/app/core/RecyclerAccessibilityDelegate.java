/*
 * Routes accessibility calls for RecyclerView item views. Each method looks up a per-view delegate
 * in delegates and forwards to it, or falls back to the wrapped platformDelegate or the base class
 * when none is registered. Node info and actions first check the host RecyclerView. While adapter
 * updates are pending or no layout manager is attached, both the layout manager and the per-view
 * delegate are bypassed. Keys are held weakly, so an entry disappears once its view is garbage
 * collected.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate extends AccessibilityDelegateBase {
    public final RecyclerDelegateHost host;
    /**
     * Maps a view to the AccessibilityDelegateBase that should handle it. Every lookup in this
     * class misses and falls back when no entry exists for the view.
     */
    public final WeakHashMap delegates = new WeakHashMap();

    public RecyclerAccessibilityDelegate(final RecyclerDelegateHost host) {
        this.host = host;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            return delegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
        // Without a per-view delegate, this call goes straight to the platform delegate rather
        // than the base class.
        return platformDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public final ContentRequest getAccessibilityNodeProvider(final View view) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            return delegate.getAccessibilityNodeProvider(view);
        }
        return super.getAccessibilityNodeProvider(view);
    }

    @Override
    public final void onInitializeAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            delegate.onInitializeAccessibilityEvent(view, accessibilityEvent);
        }
        else {
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(final View view, final NodeInfoCompat nodeWrapper) {
        // The raw node goes to the platform delegate, while the layout manager and per-view
        // delegates receive the wrapper.
        final AccessibilityNodeInfo info = nodeWrapper.info;
        final RecyclerDelegateHost host = this.host;
        final RecyclerView hostView = host.recyclerView;
        // While adapter updates are pending or no layout manager is attached, only the platform
        // node info is filled and the layout manager is skipped.
        final boolean computing = hostView.hasPendingAdapterUpdates();
        final View.AccessibilityDelegate platformDelegate = this.platformDelegate;
        if (computing || host.recyclerView.getLayoutManager() == null) {
            platformDelegate.onInitializeAccessibilityNodeInfo(view, info);
        }
        else {
            // The layout manager fills the item information first, so whatever the per-view
            // delegate or platform delegate sets afterwards is applied on top of it.
            host.recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(view, nodeWrapper);
            final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
            if (delegate != null) {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeWrapper);
            }
            else {
                platformDelegate.onInitializeAccessibilityNodeInfo(view, info);
            }
        }
    }

    @Override
    public final void onPopulateAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            delegate.onPopulateAccessibilityEvent(view, accessibilityEvent);
        }
        else {
            super.onPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
        // The lookup is keyed by viewGroup, the parent passing the child's event upward, not by
        // the child view itself.
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(viewGroup);
        if (delegate != null) {
            return delegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
        return platformDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public final boolean performAccessibilityAction(final View view, final int n, final Bundle bundle) {
        final RecyclerDelegateHost host = this.host;
        // This is the same guard as for node info, but here the per-view delegate is skipped as
        // well and the base class handles the action.
        if (host.recyclerView.hasPendingAdapterUpdates() || host.recyclerView.getLayoutManager() == null) {
            return super.performAccessibilityAction(view, n, bundle);
        }
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        // Whichever handler runs, its boolean result is returned unchanged.
        if (delegate != null ? delegate.performAccessibilityAction(view, n, bundle) : super.performAccessibilityAction(view, n, bundle)) {
            return true;
        }
        return false;
    }

    @Override
    public final void sendAccessibilityEvent(final View view, final int n) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            delegate.sendAccessibilityEvent(view, n);
        }
        else {
            super.sendAccessibilityEvent(view, n);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(final View view, final AccessibilityEvent accessibilityEvent) {
        final AccessibilityDelegateBase delegate = (AccessibilityDelegateBase) this.delegates.get(view);
        if (delegate != null) {
            delegate.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        }
        else {
            super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        }
    }
}
