/*
 * Album and track index from host message type 101, read in onMessage.
 */
package app.core;

/** The playing album and track. */
public final class TrackEvent extends HostEvent {
    public final int albumIndex;
    public final int trackIndex;

    public TrackEvent(int albumIndex, int trackIndex) {
        this.albumIndex = albumIndex;
        this.trackIndex = trackIndex;
    }
}
