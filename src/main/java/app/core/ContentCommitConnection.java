package app.core;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Wraps an input connection so that commitContent() calls reach the listener first; content the
 * listener does not handle is passed on to the wrapped connection.
 */
public final class ContentCommitConnection extends InputConnectionWrapper {

    public final ContentCommitListener listener;

    public ContentCommitConnection(InputConnection base, ContentCommitListener listener) {
        // Not mutable: setTarget() on this wrapper throws, so the wrapped connection stays fixed.
        super(base, false);
        this.listener = listener;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        ContentRequest request = null;
        // InputContentInfo exists only from API 25; on older releases or with null info the
        // listener receives a null request.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            request = new ContentRequest(16, new InputContentInfoWrapper(inputContentInfo));
        }
        if (listener.onCommitContent(request, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
