package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Convenience base class for [Application.ActivityLifecycleCallbacks].
 *
 * Lets callers override only the lifecycle methods they care about instead of
 * implementing all seven.
 */
public abstract class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    /**
     * Every callback is empty, so subclasses lose nothing by skipping super.
     */
    @Override public void onActivityCreated(Activity activity,
                                            Bundle savedInstanceState) {
    }

    @Override public void onActivityDestroyed(Activity activity) {
    }

    @Override public void onActivityPaused(Activity activity) {
    }

    @Override public void onActivityResumed(Activity activity) {
    }

    /**
     * outState is left untouched here. Subclasses that save state must write it themselves.
     */
    @Override public void onActivitySaveInstanceState(Activity activity,
                                                      Bundle outState) {
    }

    @Override public void onActivityStarted(Activity activity) {
    }

    @Override public void onActivityStopped(Activity activity) {
    }
}
