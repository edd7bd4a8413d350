package app.core;

import com.prilavex.tv.MainActivity;

/** Registered by MainActivity's constructor; there is no context work to do without AppCompat. */
public final class ContextListener {
    public ContextListener(MainActivity activity) {
    }
}
