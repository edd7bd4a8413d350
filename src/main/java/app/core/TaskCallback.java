package app.core;

/** Compile-only shell: NoOpCallback's interface. */
public interface TaskCallback {
}
