package app.core;

/** Placeholder: the element type of PooledReader(int, Entry[]). */
public final class Entry {
}
