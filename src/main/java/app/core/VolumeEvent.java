package app.core;

/** A new volume, 0 to 100. */
public final class VolumeEvent extends HostEvent {
    public final int volume;

    public VolumeEvent(int volume) {
        this.volume = volume;
    }
}
