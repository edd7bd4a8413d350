package app.core;

/** Placeholder: the serial executor of TaskRunnable kind 0, which nothing starts. */
public final class QueuedExecutor {
    public void scheduleNext() {
    }
}
