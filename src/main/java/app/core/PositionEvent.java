package app.core;

/** The playing album and track: position is the album index, duration the track index. */
public final class PositionEvent extends Device {
    public final int position;
    public final int duration;

    public PositionEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }
}
