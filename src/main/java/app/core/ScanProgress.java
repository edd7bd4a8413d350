package app.core;

/** Progress of a long host job: kind 1 library scan, 2 RAM-pool load; done of total. */
public final class ScanProgress {
    public final int kind;
    public final int done;
    public final int total;

    public ScanProgress(int kind, int done, int total) {
        this.kind = kind;
        this.done = done;
        this.total = total;
    }
}
