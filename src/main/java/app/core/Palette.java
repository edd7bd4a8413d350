package app.core;

import android.graphics.Color;

/**
 * A spectrum colour scheme. The four ARGB colours run from the darkest (bottom of the bars) to the
 * brightest; brandColor tints the matching UI text.
 */
public final class Palette {
    public final int brandColor;
    public final String localName;
    public final String englishName;
    public final int shadowColor;
    public final int deepColor;
    public final int accentColor;
    public final int highlightColor;

    public Palette(String brandHex, String localName, String englishName, int shadowColor,
                   int deepColor, int accentColor, int highlightColor) {
        this.brandColor = Color.parseColor(brandHex);
        this.localName = localName;
        this.englishName = englishName;
        this.shadowColor = shadowColor;
        this.deepColor = deepColor;
        this.accentColor = accentColor;
        this.highlightColor = highlightColor;
    }
}
