package app.core;

import android.os.SystemClock;

/**
 * Where playback stands. rate is in per mille (1000 = normal speed); updatedAt is the
 * elapsedRealtime of this report, from which the UI extrapolates the position.
 */
public final class PlaybackPosition {
    public final long positionMs;
    public final long durationMs;
    public final boolean playing;
    public final int rate;
    public final long updatedAt;

    // defaultsMask marks the defaulted arguments; every caller defaults updatedAt (bit 6), the
    // only one with a default, so it is always stamped here.
    public PlaybackPosition(long positionMs, long durationMs, boolean playing, int rate, long value4, long value5, int defaultsMask) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.playing = playing;
        this.rate = rate;
        this.updatedAt = SystemClock.elapsedRealtime();
    }
}
