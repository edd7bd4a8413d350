package app.core;

/** Where saved-state providers register; the activity saves no state, so none is kept. */
public final class SavedStateRegistry {
    public final void registerProvider(String key, SavedStateProvider provider) {
    }
}
