/*
 * Blends two packed ARGB colors for property animations. It unpacks each color into four 0–1
 * channels and raises red, green and blue to the power 2.2 before blending, then raises them back
 * by 1/2.2 and packs the result. Alpha is blended directly.
 */
package app.core;

import android.animation.TypeEvaluator;

// Interpolates ARGB colors with the color channels in linear (gamma 2.2) space
public final class GammaArgbEvaluator implements TypeEvaluator {
    /**
     * A shared instance is enough because evaluate reads no instance state.
     */
    public static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integers. Any other type throws ClassCastException.
        int start = (Integer) startValue;
        float startAlpha = ((start >> 24) & 255) / 255.0f;
        int end = (Integer) endValue;
        float startRed = (float) Math.pow(((start >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((start >> 8) & 255) / 255.0f, 2.2d);
        float startBlue = (float) Math.pow((start & 255) / 255.0f, 2.2d);
        float endRed = (float) Math.pow(((end >> 16) & 255) / 255.0f, 2.2d);
        float endGreen = (float) Math.pow(((end >> 8) & 255) / 255.0f, 2.2d);
        float endBlue = (float) Math.pow((end & 255) / 255.0f, 2.2d);
        float red = startRed + ((endRed - startRed) * fraction);
        // For example, blending black and white at fraction 0.5 gives 0.5 in linear space, and
        // 0.5^(1/2.2) ≈ 0.7297 × 255 rounds to 186 per channel.
        float green = ((float) Math.pow(startGreen + ((endGreen - startGreen) * fraction), 0.45454545454545453d)) * 255.0f;
        return (Math.round(((((((end >> 24) & 255) / 255.0f) - startAlpha) * fraction) + startAlpha) * 255.0f) << 24) | (Math.round(((float) Math.pow(red, 0.45454545454545453d)) * 255.0f) << 16) | (Math.round(green) << 8) | Math.round(((float) Math.pow(startBlue + ((endBlue - startBlue) * fraction), 0.45454545454545453d)) * 255.0f);
    }
}
