package app.core;

/** The whole player state, replacing the client's copy. */
public final class FullStateEvent extends HostEvent {
    public final PlaybackState state;

    public FullStateEvent(PlaybackState state) {
        this.state = state;
    }
}
