// Stand-in for the music-player host the app connects to; not the real host.
package host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Byte primitives of the host protocol: varint = unsigned LEB128, string = varint length + UTF-8. */
public final class Wire {
    public final byte[] bytes;
    public int position;

    public Wire(byte[] bytes) {
        this.bytes = bytes;
    }

    public long varint() {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = u8();
            value |= ((long) (b & 127)) << shift;
            if ((b & 128) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("Varint overflow");
    }

    public int u8() {
        if (position >= bytes.length) {
            throw new IndexOutOfBoundsException("EOF u8");
        }
        return bytes[position++] & 255;
    }

    public byte[] take(int n) {
        if (n < 0 || position + n > bytes.length) {
            throw new IndexOutOfBoundsException("len=" + n);
        }
        byte[] out = java.util.Arrays.copyOfRange(bytes, position, position + n);
        position += n;
        return out;
    }

    /** A new message: varint type, varint requestId (0 for pushes). */
    public static ByteArrayOutputStream message(int type, long requestId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        varint(out, type);
        varint(out, requestId);
        return out;
    }

    public static void varint(ByteArrayOutputStream out, long value) {
        // Unsigned: a negative long takes all ten bytes, as the client's writeValue does.
        while ((value & ~127L) != 0) {
            out.write((int) (value & 127) | 128);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public static void u8(ByteArrayOutputStream out, int value) {
        out.write(value & 255);
    }

    public static void string(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        varint(out, b.length);
        out.write(b, 0, b.length);
    }
}
