package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs queued jobs one after another on a backing executor; TaskRunnable kind 0 wraps each job. */
public final class QueuedExecutor {
    public final ArrayDeque queue = new ArrayDeque();
    public final Executor backing;
    public Runnable active;

    public QueuedExecutor(Executor backing) {
        this.backing = backing;
    }

    /** Starts the next queued job, if any; called when the running one ends, even by throwing. */
    public synchronized void scheduleNext() {
        Runnable next = (Runnable) queue.poll();
        active = next;
        if (next != null) {
            backing.execute(next);
        }
    }
}
