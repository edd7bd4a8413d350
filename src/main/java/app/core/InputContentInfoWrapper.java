package app.core;

import android.view.inputmethod.InputContentInfo;

/** Placeholder: committed input content, as ContentCommitConnection hands it on. */
public final class InputContentInfoWrapper {
    public InputContentInfoWrapper(InputContentInfo info) {
    }
}
