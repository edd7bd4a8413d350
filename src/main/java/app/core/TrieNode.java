package app.core;

import android.util.SparseArray;

/**
 * Trie node whose children are keyed by the int keys a {@link KeyProvider} yields per position.
 */
public final class TrieNode {
    public KeyProvider value;
    public final SparseArray children;

    public TrieNode(int initialCapacity) {
        this.children = new SparseArray<>(initialCapacity);
    }

    /**
     * Descends one level per key from position start through end inclusive; the route is
     * stored at the node for the last key, replacing any earlier one.
     */
    public final void insert(KeyProvider route, int start, int end) {
        int i = route.keyAt(start);
        SparseArray childMap = children;
        TrieNode child = (childMap == null) ? null
                : (TrieNode) childMap.get(i);
        if (child == null) {
            child = new TrieNode(1);
            childMap.put(route.keyAt(start), child);
        }
        if (end > start) {
            child.insert(route, start + 1, end);
        } else {
            child.value = route;
        }
    }
}
