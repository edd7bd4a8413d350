package app.core;

/** Placeholder: the map behind HashMapKeySet. */
public final class IndexedHashMap {
    public int size;
}
