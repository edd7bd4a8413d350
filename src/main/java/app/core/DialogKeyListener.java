package app.core;

import android.content.DialogInterface;

/** Placeholder: the key listener DialogParams holds. */
public interface DialogKeyListener extends DialogInterface.OnKeyListener {
}
