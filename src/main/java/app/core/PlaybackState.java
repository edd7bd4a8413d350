package app.core;

/** The host player's full state; fields in PooledReader.readRecord order (field k = bit k of copy's mask). */
public final class PlaybackState {
    public final PlaybackPosition position;
    public final int albumIndex;
    public final int trackIndex;
    public final int codec;
    public final int sampleRate;
    public final int bitDepth;
    public final int dsdMode;
    public final int volume;
    // 1 DAC-Perfect, 0 Bit-Perfect (volume locked).
    public final int playMode;
    public final int loopMode;
    public final int shuffle;
    public final int dacIndex;
    public final boolean flag12;
    public final int value13;
    public final boolean ramCache;
    public final long value15;
    public final long queueRevision;
    public final int queueCount;
    // Scan or RAM-pool progress; null when none runs.
    public final ScanProgress scanProgress;
    public final boolean flag19;
    public final long value20;

    public PlaybackState(PlaybackPosition position, int albumIndex, int trackIndex, int codec, int sampleRate, int bitDepth, int dsdMode, int volume, int playMode, int loopMode, int shuffle, int dacIndex, boolean flag12, int value13, boolean ramCache, long value15, long queueRevision, int queueCount, ScanProgress scanProgress, boolean flag19, long value20) {
        this.position = position;
        this.albumIndex = albumIndex;
        this.trackIndex = trackIndex;
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.dsdMode = dsdMode;
        this.volume = volume;
        this.playMode = playMode;
        this.loopMode = loopMode;
        this.shuffle = shuffle;
        this.dacIndex = dacIndex;
        this.flag12 = flag12;
        this.value13 = value13;
        this.ramCache = ramCache;
        this.value15 = value15;
        this.queueRevision = queueRevision;
        this.queueCount = queueCount;
        this.scanProgress = scanProgress;
        this.flag19 = flag19;
        this.value20 = value20;
    }

    /**
     * A copy of s in which a set bit k of keepMask keeps field k of s and a clear bit takes the
     * matching argument. The arguments stand for fields 0-11, 14, 16, 17 and 18; the other fields
     * are always kept. Example: mask 2097023 clears only bit 7, so only volume changes.
     */
    public static PlaybackState copy(PlaybackState s, PlaybackPosition position, int albumIndex, int trackIndex, int codec, int sampleRate, int bitDepth, int dsdMode, int volume, int playMode, int loopMode, int shuffle, int dacIndex, boolean ramCache, long queueRevision, int queueCount, ScanProgress scanProgress, int keepMask) {
        return new PlaybackState(
                (keepMask & 1) != 0 ? s.position : position,
                (keepMask & 2) != 0 ? s.albumIndex : albumIndex,
                (keepMask & 4) != 0 ? s.trackIndex : trackIndex,
                (keepMask & 8) != 0 ? s.codec : codec,
                (keepMask & 16) != 0 ? s.sampleRate : sampleRate,
                (keepMask & 32) != 0 ? s.bitDepth : bitDepth,
                (keepMask & 64) != 0 ? s.dsdMode : dsdMode,
                (keepMask & 128) != 0 ? s.volume : volume,
                (keepMask & 256) != 0 ? s.playMode : playMode,
                (keepMask & 512) != 0 ? s.loopMode : loopMode,
                (keepMask & 1024) != 0 ? s.shuffle : shuffle,
                (keepMask & 2048) != 0 ? s.dacIndex : dacIndex,
                s.flag12,
                s.value13,
                (keepMask & 16384) != 0 ? s.ramCache : ramCache,
                s.value15,
                (keepMask & 65536) != 0 ? s.queueRevision : queueRevision,
                (keepMask & 131072) != 0 ? s.queueCount : queueCount,
                (keepMask & 262144) != 0 ? s.scanProgress : scanProgress,
                s.flag19,
                s.value20);
    }
}
