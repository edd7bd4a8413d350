/*
 * Kotlin Function0 that returns the result of HandshakeHeaders.decode for one fixed integer,
 * chosen by the index given at construction, always paired with a newly created byte array.
 * Indices 0 to 20 each select their own constant, and any other index falls to the default
 * constant. Because the index is final, a given instance always makes the same decode call.
 */
package app.core;

import kotlin.jvm.functions.Function0;

public final class LookupSupplier implements Function0 {
    /**
     * Selects the constant used by invoke; it is set once in the constructor and never changed
     * afterwards.
     */
    public final int index;

    public LookupSupplier(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        // Each call decodes again; nothing is cached here, so repeated invocations repeat the
        // work.
        int i = this.index;
        switch (i) {
            case 0:
                return HandshakeHeaders.decode(90, new byte[0]);
            case 1:
                return HandshakeHeaders.decode(47, new byte[0]);
            case 2:
                return HandshakeHeaders.decode(60, new byte[0]);
            case 3:
                return HandshakeHeaders.decode(116, new byte[0]);
            case 4:
                return HandshakeHeaders.decode(88, new byte[0]);
            case 5:
                return HandshakeHeaders.decode(113, new byte[0]);
            case 6:
                return HandshakeHeaders.decode(77, new byte[0]);
            case 7:
                return HandshakeHeaders.decode(99, new byte[0]);
            case 8:
                return HandshakeHeaders.decode(41, new byte[0]);
            case 9:
                return HandshakeHeaders.decode(85, new byte[0]);
            case 10:
                return HandshakeHeaders.decode(110, new byte[0]);
            case 11:
                return HandshakeHeaders.decode(95, new byte[0]);
            case 12:
                return HandshakeHeaders.decode(66, new byte[0]);
            case 13:
                return HandshakeHeaders.decode(55, new byte[0]);
            case 14:
                return HandshakeHeaders.decode(73, new byte[0]);
            case 15:
                return HandshakeHeaders.decode(123, new byte[0]);
            case 16:
                return HandshakeHeaders.decode(51, new byte[0]);
            case 17:
                return HandshakeHeaders.decode(97, new byte[0]);
            case 18:
                return HandshakeHeaders.decode(75, new byte[0]);
            case 19:
                return HandshakeHeaders.decode(82, new byte[0]);
            case 20:
                return HandshakeHeaders.decode(62, new byte[0]);
            // Every index outside 0 to 20, such as 21 or -1, shares this branch.
            default:
                return HandshakeHeaders.decode(103, new byte[0]);
        }
    }
}
