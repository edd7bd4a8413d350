package app.core;

/** The output device changed: dacIndex is the new DAC index, and the DAC list is fetched again. */
public final class DacEvent extends HostEvent {
    public final int dacIndex;

    public DacEvent(int dacIndex) {
        this.dacIndex = dacIndex;
    }
}
