package app.core;

/** Compile-only shell: the map behind HashMapKeySet. */
public final class IndexedHashMap {
    public int size;
}
