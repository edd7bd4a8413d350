package app.core;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.prilavex.tv.MainActivity;

/**
 * Text colour of a page-index button: dark on the focused or current page's gold background, gold
 * otherwise. The button's tag holds its page index.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public FocusChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        boolean dark = hasFocus || ((Integer) view.getTag()) == activity.libraryPage;
        ((TextView) view).setTextColor(Color.parseColor(dark ? "#121212" : "#D4AF37"));
    }
}
