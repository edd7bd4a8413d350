package app.core;

import android.view.View;

/** Placeholder: the view and press state PendingTouchAction acts on. */
public abstract class TouchOwner {
    public View view;
    public boolean longPressStarted;

    public abstract void clearPending();

    public abstract boolean hasActivePress();
}
