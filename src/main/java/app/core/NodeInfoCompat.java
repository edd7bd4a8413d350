package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

/** Placeholder: wraps a platform node info. */
public final class NodeInfoCompat {
    public final AccessibilityNodeInfo info;

    public NodeInfoCompat(Object info) {
        this.info = (AccessibilityNodeInfo) info;
    }
}
