package app.core;

/** Compile-only shell: a dialog list's item-click handler. */
public final class ItemClickHandler {
    public ItemClickHandler(DialogParams params, DialogController controller) {
    }
}
