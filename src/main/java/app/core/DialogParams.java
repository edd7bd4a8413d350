/*
 * Gathers dialog settings ahead of building: context and inflater are fixed at construction, while
 * the rest are public mutable fields left null, false or zero until set.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/** Placeholder: what PooledReader's dialog half collects before buildDialog. */
public final class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public ListAdapter adapter;
    public boolean isSingleChoice;
    public int checkedItem;
    public Object onClickListener;
    public DialogKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context;
        // Taken once from the constructor's context, so every later use inflates with that same
        // context.
        this.inflater = LayoutInflater.from(context);
    }
}
