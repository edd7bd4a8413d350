package app.core;

import android.app.Application;
import android.os.Bundle;

import com.prilavex.tv.MainActivity;

/**
 * Creates models through their no-arg constructor. The only model asked for is LibraryState,
 * which needs neither the application nor the default arguments.
 */
public final class StateViewModelFactory {
    public StateViewModelFactory(Application application, MainActivity owner, Bundle defaultArgs) {
    }

    public final Object create(Class modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
