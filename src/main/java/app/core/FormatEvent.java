/*
 * Immutable HostEvent whose four int fields are fixed by the constructor and can only be read
 * afterwards.
 */
package app.core;

/** The format of the playing stream. */
public final class FormatEvent extends HostEvent {
    public final int codec;
    public final int sampleRate;
    public final int bitDepth;
    public final int dsdMode;

    /**
     * The values are stored as given, with no range checks.
     */
    public FormatEvent(int codec, int sampleRate, int bitDepth, int dsdMode) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.dsdMode = dsdMode;
    }
}
