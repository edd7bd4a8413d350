package app.core;

/** Compile-only shell: marks menu items that ReceiverMenuHelper wraps. */
public interface CompatMenuItem {
}
