package app.core;

public interface ComponentOwner {
    androidx.lifecycle.a getLifecycle();
}
