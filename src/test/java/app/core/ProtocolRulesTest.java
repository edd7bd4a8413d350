package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte rules under the host link: varints, strings, the full-state record and state copies. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    private static ByteArrayOutputStream varints(long... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long v : values) {
            CompatUtils.writeValue(out, v);
        }
        return out;
    }

    private static Object[] fields(PlaybackState s) {
        return new Object[] {s.position, s.albumIndex, s.trackIndex, s.codec, s.sampleRate, s.bitDepth, s.dsdMode, s.volume,
            s.playMode, s.loopMode, s.shuffle, s.dacIndex, s.flag12, s.value13, s.ramCache, s.value15, s.queueRevision,
            s.queueCount, s.scanProgress, s.flag19, s.value20};
    }

    @Test
    public void varintsAndStrings() {
        // An int -1 is widened to a long and takes all ten bytes.
        assertEquals(10, varints(-1).size());
        assertArrayEquals(new byte[] {(byte) 0xAC, 2}, varints(300).toByteArray());
        long[] values = {0, 127, 128, 214000, 5644800, Long.MAX_VALUE, -1};
        PooledReader r = new PooledReader(0, varints(values).toByteArray());
        for (long v : values) {
            assertEquals(v, r.readVarint());
        }
        byte[] eleven = new byte[11];
        java.util.Arrays.fill(eleven, 0, 10, (byte) 0x80);
        assertThrows(IllegalStateException.class, () -> new PooledReader(0, eleven).readVarint());
        // A string's length counts UTF-8 bytes, not characters.
        byte[] path = "/music/Ölmühle".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = varints(path.length);
        out.write(path, 0, path.length);
        out.write(7);
        PooledReader s = new PooledReader(0, out.toByteArray());
        assertEquals("/music/Ölmühle", s.readString());
        assertEquals(7, s.readByte());
        assertThrows(IndexOutOfBoundsException.class, () -> new PooledReader(0, new byte[] {5, 'a'}).readString());
    }

    @Test
    public void fullStateRecord() {
        // Header, track, format; volume byte; modes (play mode 2 reads as 0); DAC byte; flag,
        // value, RAM cache, value; queue; scan present; flag, value.
        ByteArrayOutputStream out = varints(61500, 240000, 1, 1000, 0, 0, 2, 1, 4, 5644800, 1, 2, 77, 2, 3, 1, 2, 1, 9, 1, 5,
                300, 4, 1, 1, 30, 120, 1, -1);
        PlaybackState s = new PooledReader(0, out.toByteArray()).readRecord();
        PlaybackPosition p = s.position;
        assertArrayEquals(new Object[] {61500L, 240000L, true, 1000}, new Object[] {p.positionMs, p.durationMs, p.playing, p.rate});
        assertArrayEquals(new Object[] {p, 2, 1, 4, 5644800, 1, 2, 77, 0, 3, 1, 2, true, 9, true, 5L, 300L, 4, s.scanProgress, true, -1L},
                fields(s));
        assertArrayEquals(new int[] {1, 30, 120}, new int[] {s.scanProgress.kind, s.scanProgress.done, s.scanProgress.total});
        // No scan: the two last fields follow the flag byte at once.
        s = new PooledReader(0, varints(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 8).toByteArray())
                .readRecord();
        assertEquals(1, s.playMode);
        assertNull(s.scanProgress);
        assertEquals(true, s.flag19);
        assertEquals(8L, s.value20);
    }

    @Test
    public void copyKeepMask() {
        PlaybackPosition p = new PlaybackPosition(1, 2, false, 0, 0, 0, 64);
        PlaybackPosition q = new PlaybackPosition(3, 4, true, 1000, 0, 0, 64);
        ScanProgress scan = new ScanProgress(1, 2, 3);
        PlaybackState s = new PlaybackState(p, 1, 2, 3, 4, 5, 6, 7, 1, 8, 1, 9, true, 10, false, 11, 12, 13, null, true, 14);
        // All 21 bits set keep every field.
        assertArrayEquals(fields(s), fields(PlaybackState.copy(s, q, 21, 22, 23, 24, 25, 26, 27, 0, 28, 0, 29, true, 30, 31, scan, 0x1FFFFF)));
        // No bit set takes every argument; fields 12, 13, 15, 19 and 20 have none and are kept.
        assertArrayEquals(new Object[] {q, 21, 22, 23, 24, 25, 26, 27, 0, 28, 0, 29, true, 10, true, 11L, 30L, 31, scan, true, 14L},
                fields(PlaybackState.copy(s, q, 21, 22, 23, 24, 25, 26, 27, 0, 28, 0, 29, true, 30, 31, scan, 0)));
        // The volume event's mask clears bit 7 only.
        Object[] volume = fields(s);
        volume[7] = 27;
        assertArrayEquals(volume, fields(PlaybackState.copy(s, q, 21, 22, 23, 24, 25, 26, 27, 0, 28, 0, 29, true, 30, 31, scan, 2097023)));
    }
}
