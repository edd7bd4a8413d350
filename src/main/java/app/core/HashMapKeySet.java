/*
 * Views an IndexedHashMap's keys as a Set, iterating with KeyIterator and reading size straight
 * from the map.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;

public final class HashMapKeySet extends AbstractSet {

    public final IndexedHashMap map;

    public HashMapKeySet(IndexedHashMap map) {
        super();
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        return new KeyIterator(this.map);
    }

    @Override
    public final int size() {
        return this.map.size;
    }
}
