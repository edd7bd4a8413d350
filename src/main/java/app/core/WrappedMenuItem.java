package app.core;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

/**
 * Placeholder: a wrapped CompatMenuItem. It must be a concrete MenuItem; the framework's
 * ActionMenuItem (hidden API, present in android-all) spares the ~45 MenuItem methods.
 */
public final class WrappedMenuItem extends ActionMenuItem {
    public WrappedMenuItem(Context context, CompatMenuItem item) {
        super(context, 0, 0, 0, 0, null);
    }
}
