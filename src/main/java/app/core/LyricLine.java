/*
 * Value type for a timed lyric line; equality and hashing use both the time and the text, and text
 * must be non-null.
 */
package app.core;

/** A lyric line shown at the given time in milliseconds. */
public final class LyricLine {
    public final long atMs;
    public final String text;

    public LyricLine(long atMs, String text) {
        this.atMs = atMs;
        this.text = text;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof LyricLine && atMs == ((LyricLine) o).atMs
                && text.equals(((LyricLine) o).text);
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit time into 32 bits the same way Long.hashCode does, then mixes in the
        // text hash.
        return (int) (atMs ^ (atMs >>> 32)) * 31 + text.hashCode();
    }

    @Override
    public final String toString() { return "LyricLine(atMs=" + atMs + ", text=" + text + ")"; }
}
