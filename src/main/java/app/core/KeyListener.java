package app.core;

import android.view.KeyEvent;
import android.view.View;

import com.prilavex.tv.MainActivity;

/**
 * D-pad left or right on the cache-mode button toggles the cache mode, as a click does. Other keys
 * fall through, so Enter and Center still reach the click listener.
 */
public final class KeyListener implements View.OnKeyListener {
    public final MainActivity activity;

    public KeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        // Repeats and key-ups are consumed too, so focus does not leave the drawer sideways.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            activity.toggleCacheMode();
        }
        return true;
    }
}
