package app.core;

/** New scan or RAM-pool progress, or null when it ended. */
public final class ScanEvent extends HostEvent {
    public final ScanProgress scanProgress;

    public ScanEvent(ScanProgress scanProgress) {
        this.scanProgress = scanProgress;
    }
}
