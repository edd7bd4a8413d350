package app.core;

/**
 * Hidden strings of the host link: the default host, the host name tried when discovery finds
 * nothing, the NSD service type and the album page path. Each is looked up once, when first read.
 */
public final class HandshakeHeaders {
    public static final Value defaultHost = new Value(0);
    public static final Value host = new Value(1);
    public static final Value serviceType = new Value(2);
    public static final Value listPath = new Value(3);

    /** The hidden data is not in the app, so this gives the bytes it gets as text and no more. */
    public static String decode(int key, byte[] data) {
        return new String(data, Encodings.UTF_8);
    }

    /** One lazy string: LookupSupplier index, and the value once it has been made. */
    public static final class Value {
        public final int index;
        public volatile Object value;

        public Value(int index) {
            this.index = index;
        }

        public Object getValue() {
            Object v = value;
            if (v == null) {
                v = new LookupSupplier(index).invoke();
                value = v;
            }
            return v;
        }
    }
}
