package app.core;

import com.prilavex.tv.MainActivity;

/** The activity's saved-state provider; the activity keeps no state of its own to save. */
public final class SavedStateProvider {
    public SavedStateProvider(MainActivity activity) {
    }
}
