package app.core;

/** A new playback position and play/pause status. */
public final class PlaybackEvent extends HostEvent {
    public final PlaybackPosition status;

    public PlaybackEvent(PlaybackPosition status) {
        this.status = status;
    }
}
