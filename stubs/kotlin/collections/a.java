// Stand-in for the Kotlin standard library's collection helpers (getOrNull, joinToString,
// toList), under the short names the app's code calls.
package kotlin.collections;

import java.util.ArrayList;
import java.util.List;

public final class a {

    /** getOrNull: the element at index, or null when the index is outside the list. */
    public static Object W(List list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** joinToString: the elements joined by separator, after prefix (none when null); mask marks defaulted arguments. */
    public static String X(Iterable iterable, CharSequence separator, CharSequence prefix, int mask) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        boolean first = true;
        for (Object o : iterable) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(o);
        }
        return sb.toString();
    }

    /** toList: a new list with the elements in iteration order. */
    public static List Y(Iterable iterable) {
        ArrayList list = new ArrayList();
        for (Object o : iterable) {
            list.add(o);
        }
        return list;
    }
}
