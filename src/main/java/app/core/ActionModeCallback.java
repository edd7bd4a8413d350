package app.core;

/** Placeholder: the close hooks ActionModeCloseListener implements. */
public interface ActionModeCallback {
    void finish();

    void suppress();

    void resume();
}
