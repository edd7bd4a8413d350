package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Placeholder: iterates an IndexedHashMap's keys (none in this placeholder). */
public final class KeyIterator implements Iterator {
    public KeyIterator(IndexedHashMap map) {
    }

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Object next() {
        throw new NoSuchElementException();
    }
}
