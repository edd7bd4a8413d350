/*
 * Returns the Set of int arrays produced by ValueConverter.intArraySet.
 */
package app.core;

import java.util.Set;

public abstract class EmptySets {

    public static Set<int[]> emptyIntArraySet() {
        return ValueConverter.intArraySet();
    }
}
