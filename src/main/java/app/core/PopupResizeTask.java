package app.core;

/** Compile-only shell: resizes a DropDownPopup. */
public final class PopupResizeTask implements Runnable {
    @Override
    public final void run() {
    }
}
