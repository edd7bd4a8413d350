package app.core;

import java.util.ArrayList;

/** Placeholder: runs one batch of moves (0), changes (1) or additions (2). */
public final class PendingAnimationsRunnable implements Runnable {
    public PendingAnimationsRunnable(StandardItemAnimator animator, ArrayList batch, int kind) {
    }

    @Override
    public final void run() {
    }
}
