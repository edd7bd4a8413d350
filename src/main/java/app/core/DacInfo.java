package app.core;

/** One output device (DAC) of the host's list; active marks the one in use. */
public final class DacInfo {
    public final String name;
    public final int sampleRate;
    public final boolean dsd;
    public final boolean active;

    public DacInfo(String name, int sampleRate, boolean dsd, boolean active) {
        this.name = name;
        this.sampleRate = sampleRate;
        this.dsd = dsd;
        this.active = active;
    }
}
