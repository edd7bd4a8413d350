package app.core;

/**
 * What SpectrumView (UI thread) hands to SceneRenderer (GL thread). The fields from levels to
 * waterfall are written and read only under lock.
 */
public final class RenderState {
    public final Object lock = new Object();
    /** Smoothed band levels, 0..1. */
    public final double[] levels = new double[16];
    public float bass;
    public float mid;
    public float treble;
    /** Mean of the 16 smoothed bands. */
    public float average;
    /** How far the bass rises above its slower average; 0 while it falls. */
    public float bassOnset;
    /** Part of the next 30 Hz waterfall step already elapsed, 0..1. */
    public float stepFraction;
    public final WaterfallBuffer waterfall = new WaterfallBuffer();

    // Read without the lock.
    /** Paused and silent for 5 s: the renderer presents a black frame. */
    public volatile boolean idle;
    public volatile EngineMode engineMode = EngineMode.CLASSIC_VFD;
    public volatile Palette palette;
    /** The four header bytes before the bands, 0..1; the helix engine reads them as L, R, peak L, peak R. */
    public float headerLevel0;
    public float headerLevel1;
    public float headerLevel2;
    public float headerLevel3;
}
