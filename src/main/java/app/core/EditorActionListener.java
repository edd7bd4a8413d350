package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Runs the connect action from the IP field's Done or Go action, or an Enter key press. */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final ConnectAction connectAction;

    public EditorActionListener(ConnectAction connectAction) {
        this.connectAction = connectAction;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            connectAction.run();
            return true;
        }
        return false;
    }
}
