/*
 * Forwards each accessibility callback to the single platform View.AccessibilityDelegate held in
 * platformDelegate and returns its result unchanged. Node-info calls unwrap NodeInfoCompat to its
 * info field first. Subclasses of this abstract class can override any method to change one
 * callback and keep the rest.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/** Placeholder: every call goes to the platform's default delegate. */
public abstract class AccessibilityDelegateBase {
    /**
     * Created once per instance and shared by every forwarding method below.
     */
    public final View.AccessibilityDelegate platformDelegate = new View.AccessibilityDelegate();

    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
        return platformDelegate.dispatchPopulateAccessibilityEvent(view, event);
    }

    /**
     * Always returns null, so no node provider is offered for any view.
     */
    public ContentRequest getAccessibilityNodeProvider(View view) {
        return null;
    }

    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        platformDelegate.onInitializeAccessibilityEvent(view, event);
    }

    public void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat info) {
        // A null info throws here, because its info field is read before forwarding.
        platformDelegate.onInitializeAccessibilityNodeInfo(view, info.info);
    }

    public void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
        platformDelegate.onPopulateAccessibilityEvent(view, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup parent, View child, AccessibilityEvent event) {
        return platformDelegate.onRequestSendAccessibilityEvent(parent, child, event);
    }

    public boolean performAccessibilityAction(View view, int action, Bundle args) {
        return platformDelegate.performAccessibilityAction(view, action, args);
    }

    public void sendAccessibilityEvent(View view, int eventType) {
        platformDelegate.sendAccessibilityEvent(view, eventType);
    }

    public void sendAccessibilityEventUnchecked(View view, AccessibilityEvent event) {
        platformDelegate.sendAccessibilityEventUnchecked(view, event);
    }
}
