package app.core;

/** The play pool changed: its new revision and album count. */
public final class QueueEvent extends HostEvent {
    public final long revision;
    public final int count;

    public QueueEvent(long revision, int count) {
        this.revision = revision;
        this.count = count;
    }
}
