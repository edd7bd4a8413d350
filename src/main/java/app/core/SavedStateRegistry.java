package app.core;

import java.util.HashMap;

/** Saved-state providers by key. */
public final class SavedStateRegistry {
    public final HashMap providers = new HashMap();

    public final void registerProvider(String key, SavedStateProvider provider) {
        providers.put(key, provider);
    }
}
