/*
 * Gives callers an owner's ViewModelStore, its models by class name.
 */
package app.core;

public interface StorageOwner {
    ViewModelStore getViewModelStore();
}
