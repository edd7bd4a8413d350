/*
 * Returns a new LoadResult built with -1, whatever id, context, request or style is passed.
 */
package app.core;

import android.content.Context;

/** Placeholder: PageLoadTask's loader; loads nothing. */
public abstract class PageLoader {
    public static Object load(String id, Context context, PageRequest request, int style) {
        return new LoadResult(-1);
    }
}
