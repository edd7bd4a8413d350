/*
 * Static helpers that forward to AccessibilityNodeInfo and its CollectionItemInfo. Child and
 * parent lookups wrap the platform node in NodeInfoCompat, or return null when there is none. The
 * item-info getters take a plain Object and cast it to CollectionItemInfo.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityCompat {

    public static CollectionItemCompat createCollectionItem(boolean heading, int columnIndex, int rowIndex, int columnSpan, int rowSpan, boolean selected, String rowTitle, String columnTitle) {
        // All eight arguments go straight into the platform builder; the built CollectionItemInfo
        // is then wrapped in CollectionItemCompat.
        return new CollectionItemCompat(new AccessibilityNodeInfo.CollectionItemInfo.Builder()
                .setHeading(heading)
                .setColumnIndex(columnIndex)
                .setRowIndex(rowIndex)
                .setColumnSpan(columnSpan)
                .setRowSpan(rowSpan)
                .setSelected(selected)
                .setRowTitle(rowTitle)
                .setColumnTitle(columnTitle)
                .build());
    }

    /**
     * Returns null rather than a wrapper around a null node when no child exists at index. The
     * prefetching strategy is passed through unchanged.
     */
    public static NodeInfoCompat getChildNode(AccessibilityNodeInfo info, int index, int prefetchingStrategy) {
        AccessibilityNodeInfo node = info.getChild(index, prefetchingStrategy);
        return node != null ? new NodeInfoCompat(node) : null;
    }

    /**
     * itemInfo must be a CollectionItemInfo; any other object throws ClassCastException, and null
     * gives NullPointerException.
     */
    public static String getColumnTitle(Object itemInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) itemInfo).getColumnTitle();
    }

    public static String getRowTitle(Object itemInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) itemInfo).getRowTitle();
    }

    public static AccessibilityNodeInfo.ExtraRenderingInfo getExtraRenderingInfo(AccessibilityNodeInfo info) {
        return info.getExtraRenderingInfo();
    }

    /**
     * Same null rule as getChildNode: no parent gives null, not an empty wrapper.
     */
    public static NodeInfoCompat getParentNode(AccessibilityNodeInfo info, int prefetchingStrategy) {
        AccessibilityNodeInfo parent = info.getParent(prefetchingStrategy);
        return parent != null ? new NodeInfoCompat(parent) : null;
    }

    public static String getUniqueId(AccessibilityNodeInfo info) {
        return info.getUniqueId();
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo info) {
        return info.isTextSelectable();
    }

    public static void setTextSelectable(AccessibilityNodeInfo info, boolean selectable) {
        info.setTextSelectable(selectable);
    }

    public static void setUniqueId(AccessibilityNodeInfo info, String uniqueId) {
        info.setUniqueId(uniqueId);
    }
}
