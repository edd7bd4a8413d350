// Stand-in for the music-player host the app connects to; not the real host.
package host;

import java.io.ByteArrayOutputStream;

/**
 * What the host plays and how, as public fields that tests read. The message builders turn the
 * fields into the host-to-client messages of PROTOCOL.md; the server holds the lock around both.
 */
public final class PlayerState {
    public static final int FULL_STATE = 16, POSITION = 100, TRACK = 101, FORMAT = 102, VOLUME = 103,
            MODES = 104, DAC = 105, SCAN = 106, QUEUE = 107, SPECTRUM = 108;

    public final Library library;
    public int albumIndex, trackIndex;
    public long positionMs;
    public boolean playing;
    public int volume = 40;
    // 0 Bit-Perfect (volume locked), 1 DAC-Perfect.
    public int playMode = 1;
    // 0 off, 1 single, 2 album, 3 all.
    public int loopMode;
    public int shuffle;
    public int dacIndex;
    public boolean ramCache, fullBit;
    // The pool revision; a finished library scan raises it.
    public long queueRevision = 1;
    // A running scan (kind 1 library, 2 loading) or scanKind 0 for none.
    public int scanKind, scanDone, scanTotal;
    public boolean shutDown;

    public PlayerState(Library library) {
        this.library = library;
        this.dacIndex = library.activeDac;
    }

    public Library.Album album() {
        return albumIndex < library.albums.size() ? library.albums.get(albumIndex) : null;
    }

    public long durationMs() {
        Library.Album a = album();
        return a != null && trackIndex < a.tracks().size() ? a.tracks().get(trackIndex).durationMs() : 0;
    }

    // Native DSD (2) when the active DAC takes DSD, else DoP (1); 0 for PCM.
    public int dsdMode() {
        Library.Album a = album();
        if (a == null || !a.isDsd()) {
            return 0;
        }
        return dacIndex < library.dacs.size() && library.dacs.get(dacIndex).dsd() ? 2 : 1;
    }

    /** Type 16: the readRecord layout, which strings the push bodies together with a few spare fields. */
    public byte[] fullState(long requestId) {
        ByteArrayOutputStream out = Wire.message(FULL_STATE, requestId);
        for (int type : new int[] {POSITION, TRACK, FORMAT, VOLUME, MODES, DAC}) {
            body(out, type);
        }
        Wire.u8(out, 0);
        Wire.varint(out, 0);
        Wire.u8(out, ramCache ? 1 : 0);
        Wire.varint(out, 0);
        body(out, QUEUE);
        body(out, SCAN);
        Wire.u8(out, 0);
        Wire.varint(out, 0);
        return out.toByteArray();
    }

    /** A push (request id 0) of one kind, by type number. */
    public byte[] push(int type) {
        ByteArrayOutputStream out = Wire.message(type, 0);
        body(out, type);
        return out.toByteArray();
    }

    private void body(ByteArrayOutputStream out, int type) {
        Library.Album a = album();
        switch (type) {
            case POSITION -> {
                Wire.varint(out, positionMs);
                Wire.varint(out, durationMs());
                Wire.u8(out, playing ? 1 : 0);
                // Rate per mille: the client extrapolates the position with it.
                Wire.varint(out, playing ? 1000 : 0);
                Wire.varint(out, 0);
                Wire.varint(out, 0);
            }
            case TRACK -> {
                Wire.varint(out, albumIndex);
                Wire.varint(out, trackIndex);
            }
            case FORMAT -> {
                Wire.varint(out, a == null ? 0 : a.format());
                Wire.varint(out, a == null ? 0 : a.sampleRate());
                Wire.varint(out, a == null ? 0 : a.bitDepth());
                Wire.varint(out, dsdMode());
            }
            case VOLUME -> Wire.u8(out, volume);
            case MODES -> {
                Wire.varint(out, playMode);
                Wire.varint(out, loopMode);
                Wire.varint(out, shuffle);
            }
            case DAC -> Wire.u8(out, dacIndex);
            case SCAN -> {
                Wire.u8(out, scanKind != 0 ? 1 : 0);
                if (scanKind != 0) {
                    Wire.varint(out, scanKind);
                    Wire.varint(out, scanDone);
                    Wire.varint(out, scanTotal);
                }
            }
            case QUEUE -> {
                Wire.varint(out, queueRevision);
                Wire.varint(out, library.albums.size());
            }
            case SPECTRUM -> spectrum(out);
            default -> throw new IllegalArgumentException("type " + type);
        }
    }

    /**
     * 4 header levels, 2 spare bytes, 16 bands. The bands follow the play position (so they move
     * with time while playing) and the track; paused gives silence. Volume scales them in
     * DAC-Perfect mode.
     */
    private void spectrum(ByteArrayOutputStream out) {
        // levels[0..3]: peak and mean of the low and the high eight bands; [4..5] spare; [6..21] bands.
        int[] levels = new int[22];
        double t = positionMs / 1000.0;
        double gain = playMode == 1 ? 0.4 + 0.6 * volume / 100.0 : 1.0;
        for (int b = 0; b < 16; b++) {
            double v = 0.55 + 0.3 * Math.sin(t * (1.5 + b * 0.37) + trackIndex + b) + 0.15 * Math.sin(t * 7.3 + b * 2.1);
            levels[6 + b] = playing ? (int) Math.max(0, Math.min(255, 255 * v * gain * (1.0 - b / 32.0))) : 0;
            levels[b / 8] = Math.max(levels[b / 8], levels[6 + b]);
            levels[2 + b / 8] += levels[6 + b];
        }
        levels[2] /= 8;
        levels[3] /= 8;
        for (int level : levels) {
            Wire.u8(out, level);
        }
    }
}
