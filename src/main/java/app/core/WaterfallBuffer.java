package app.core;

/**
 * Ring of 64 rows for the cylinder engine, one row per 30 Hz step. SceneRenderer draws row head
 * nearest, so head is the oldest row and the one overwritten next.
 */
public final class WaterfallBuffer {
    public int head;
    /** 64 rows of 64 heights; band b fills entries 4b..4b+3 of a row. */
    public final float[] heights = new float[64 * 64];
    /** Ripple strength of each row. */
    public final float[] energies = new float[64];

    public final void advance(double[] levels, float ripple) {
        int base = head * 64;
        for (int k = 0; k < 64; k++) {
            heights[base + k] = (float) levels[k >> 2];
        }
        energies[head] = ripple;
        head = (head + 1) & 63;
    }
}
