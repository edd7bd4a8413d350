/*
 * A Dialog built with a given theme that carries its own DialogController.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;

/** Placeholder: the dialog PooledReader.buildDialog builds. */
public final class AppAlertDialog extends Dialog {
    public final DialogController controller = new DialogController();

    public AppAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the theme unchanged and does not consult the context.
     */
    public static int resolveDialogTheme(Context context, int theme) {
        return theme;
    }
}
