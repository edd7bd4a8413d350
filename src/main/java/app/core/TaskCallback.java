package app.core;

/** Placeholder: NoOpCallback's interface. */
public interface TaskCallback {
}
