package app.core;

/** The output device changed: artworkId is the new DAC index, and the DAC list is fetched again. */
public final class ArtworkEvent extends Device {
    public final int artworkId;

    public ArtworkEvent(int artworkId) {
        this.artworkId = artworkId;
    }
}
