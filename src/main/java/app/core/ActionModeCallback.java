package app.core;

/** Compile-only shell: the close hooks ActionModeCloseListener implements. */
public interface ActionModeCallback {
    void finish();

    void suppress();

    void resume();
}
