/*
 * Size is always zero, every get throws, and AbstractList's defaults reject add, set and remove,
 * so one static instance can serve every caller.
 */
package app.core;

import java.util.AbstractList;
import java.util.RandomAccess;

/** The one shared empty list. */
public final class EmptyLists extends AbstractList implements RandomAccess {
    public static final EmptyLists INSTANCE = new EmptyLists();

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }
}
