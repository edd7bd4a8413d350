package app.core;

import android.os.Bundle;

/** Receives content committed through a ContentCommitConnection; true means handled. */
public interface ContentCommitListener {
    boolean onCommitContent(ContentRequest request, int flags, Bundle opts);
}
