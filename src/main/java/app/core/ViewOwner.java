/*
 * Gives callers an owner's SavedStateRegistry, where providers register.
 */
package app.core;

public interface ViewOwner {
    SavedStateRegistry getDelegate();
}
