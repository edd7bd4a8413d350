package app.core;

/**
 * Spectrum engines in the order SpectrumView cycles them. SceneRenderer dispatches on the ordinal,
 * and engine 0 is drawn by SpectrumCanvasView instead of GL.
 */
public enum EngineMode {
    CLASSIC_VFD("spec_mode_classic"),
    STARSHIP_DRIVE("spec_mode_starship"),
    STEREO_HELIX("spec_mode_helix"),
    CYLINDER_WATERFALL("spec_mode_waterfall");

    /** UiStrings key of the name shown for this engine. */
    public final String nameKey;

    EngineMode(String nameKey) {
        this.nameKey = nameKey;
    }
}
