package app.core;

/** Placeholder: resizes a DropDownPopup. */
public final class PopupResizeTask implements Runnable {
    @Override
    public final void run() {
    }
}
