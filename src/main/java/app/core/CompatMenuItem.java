package app.core;

/** Placeholder: marks menu items that ReceiverMenuHelper wraps. */
public interface CompatMenuItem {
}
