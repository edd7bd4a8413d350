package app.core;

/** Compile-only shell: the element type of PooledReader(int, Entry[]). */
public final class Entry {
}
