package app.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hide the system bars in the way the running API level allows (Bars30, Bars26,
 * Bars23, BarsPre23). The statics build the host's byte frames and hold small number helpers.
 */
public abstract class CompatUtils {

    public abstract void hideBars();

    public abstract void setSwipeBehavior();

    /** A message stream holding the header every frame starts with: varint type, varint request id. */
    public static ByteArrayOutputStream newFrame(int requestId, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, type);
        writeValue(out, requestId);
        return out;
    }

    // Unsigned base-128 varint, low 7 bits first (the inverse of PooledReader.readVarint); a
    // negative int is widened first and so takes 10 bytes.
    public static void writeValue(ByteArrayOutputStream out, long value) {
        while ((value & ~127L) != 0) {
            out.write((int) ((value & 127) | 128));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** A bare command: its type is the command, with no body. */
    public static byte[] commandFrame(int requestId, int command) {
        return newFrame(requestId, command).toByteArray();
    }

    /** Asks the host for the full state (type 16); the reply is a FullStateEvent. */
    public static byte[] stateRequestFrame(int requestId) {
        return newFrame(requestId, 16).toByteArray();
    }

    /** HTTP command body: varint type, varint request id 0, varint payload length, payload. */
    public static byte[] buildCommand(int type, byte[] payload) {
        ByteArrayOutputStream out = newFrame(0, type);
        writeValue(out, payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** The DAC list: varint count, then per DAC string name, varint sample rate, u8 dsd, u8 active. */
    public static List decode(byte[] payload) {
        PooledReader reader = new PooledReader(0, payload);
        int count = (int) reader.readVarint();
        ArrayList list = new ArrayList(Math.min(count, payload.length));
        for (int i = 0; i < count; i++) {
            list.add(new DacInfo(reader.readString(), (int) reader.readVarint(), reader.readBoolean(), reader.readBoolean()));
        }
        return list;
    }

    /**
     * Compares the UTF-8 bytes of a and b as unsigned values, the order the host sorts paths in.
     * When one is a prefix of the other the shorter sorts first.
     */
    public static int compareBytes(String a, String b) {
        byte[] first = a.getBytes(Encodings.DEFAULT);
        byte[] second = b.getBytes(Encodings.DEFAULT);
        int min = Math.min(first.length, second.length);
        for (int i = 0; i < min; i++) {
            int x = first[i] & 255;
            int y = second[i] & 255;
            if (x != y) {
                return x - y;
            }
        }
        return first.length - second.length;
    }

    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : value > max ? max : value;
    }

    public static float clamp(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : value > max ? max : value;
    }

    public static double clamp(double value, double min, double max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : value > max ? max : value;
    }

    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    public static ModelExtras defaultExtras(HostActivity activity) {
        return new ModelExtras();
    }
}
