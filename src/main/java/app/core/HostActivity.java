package app.core;

import android.app.Activity;

/**
 * Base of MainActivity in place of the AppCompat activity: it holds the saved-state registry, the
 * model store and the lifecycle object, and routes back presses to the registered BackCallback.
 * The fields are set up by their initialisers, so they exist before MainActivity's constructor
 * body runs.
 */
public abstract class HostActivity extends Activity {
    public final SavedStateController savedStateController = new SavedStateController();
    public final ViewModelStore viewModelStore = new ViewModelStore();
    // Made on first use by MainActivity.createScreen.
    public StateViewModelFactory viewModelFactory;
    public final androidx.lifecycle.LifecycleRegistry lifecycle = new androidx.lifecycle.LifecycleRegistry();
    public BackCallback backCallback;

    /** Holder of the registry that saved-state providers register with. */
    public static final class SavedStateController {
        public final SavedStateRegistry registry = new SavedStateRegistry();
    }

    // Nothing needs the context without AppCompat, so the listener is not kept.
    public void addContextListener(ContextListener listener) {
    }

    // The activity is its own back dispatcher: addCallback and onBackPressed are both here.
    public HostActivity backDispatcher() {
        return this;
    }

    public void addCallback(Object owner, BackCallback callback) {
        backCallback = callback;
    }

    /** System BACK and Escape (through backDispatcher) both arrive here. */
    @Override
    public void onBackPressed() {
        if (backCallback != null) {
            backCallback.handleOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
