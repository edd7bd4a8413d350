package app.core;

/** New scan or RAM-pool progress, or null when it ended. */
public final class OutputEvent extends Device {
    public final ScanProgress outputInfo;

    public OutputEvent(ScanProgress outputInfo) {
        this.outputInfo = outputInfo;
    }
}
