package app.core;

import android.content.DialogInterface;

/** Compile-only shell: the key listener DialogParams holds. */
public interface DialogKeyListener extends DialogInterface.OnKeyListener {
}
