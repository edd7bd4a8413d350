package app.core;

import android.os.Handler;
import android.widget.PopupWindow;

/** Placeholder: the popup ScrollStateListener resizes. */
public final class DropDownPopup {
    public PopupResizeTask resizeTask;
    public PopupWindow popup;
    public Handler handler;
}
