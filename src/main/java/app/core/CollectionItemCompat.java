package app.core;

/** Placeholder: wraps a platform CollectionItemInfo. */
public final class CollectionItemCompat {
    public final Object info;

    public CollectionItemCompat(Object info) {
        this.info = info;
    }
}
