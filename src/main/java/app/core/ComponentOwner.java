/*
 * Exposes a lifecycle registry through a single getter for whatever implements it.
 */
package app.core;

public interface ComponentOwner {
    androidx.lifecycle.LifecycleRegistry getLifecycle();
}
