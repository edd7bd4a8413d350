package app.core;

import android.graphics.Paint;

/** State of the canvas engine (engine 0). Used on the UI thread only. */
public final class SpectrumBarState {
    /** Gradient stops from the bottom (0) to the top (1); white shows only near the top. */
    public static final float[] GRADIENT_POSITIONS = {0f, 0.3f, 0.6f, 0.85f, 1f};

    public final int[] gradientColors = new int[5];
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** View height in px; 0 until laid out. */
    public int height;
    public float phase;
    public final double[] levels = new double[16];
}
