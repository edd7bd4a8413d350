package app.core;

/** Placeholder: a dialog list's item-click handler. */
public final class ItemClickHandler {
    public ItemClickHandler(DialogParams params, DialogController controller) {
    }
}
