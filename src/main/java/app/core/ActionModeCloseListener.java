package app.core;

import androidx.appcompat.widget.ActionBarContextView;

public final class ActionModeCloseListener implements ActionModeCallback {
    public final ActionBarContextView contextView;
    public int closeState;
    public boolean suppressed;

    public ActionModeCloseListener(ActionBarContextView contextView) {
        this.contextView = contextView;
    }

    /**
     * Does nothing while suppressed. Otherwise it clears the running animation and sets the view
     * to closeState.
     */
    @Override
    public void finish() {
        if (this.suppressed) {
            return;
        }
        this.contextView.visibilityAnim = null;
        ActionBarContextView.setVisibilitySuper(this.contextView, this.closeState);
    }

    @Override
    public void suppress() {
        this.suppressed = true;
    }

    @Override
    public void resume() {
        // Clears suppression after showing the view, so a later finish takes effect again.
        ActionBarContextView.setVisibleSuper(this.contextView);
        this.suppressed = false;
    }
}
