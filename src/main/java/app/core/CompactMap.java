package app.core;

import java.util.HashMap;

/** Placeholder: ReceiverMenuHelper's cache of wrapped menu items. */
public final class CompactMap extends HashMap {
    public CompactMap(int capacity) {
        super(capacity);
    }
}
