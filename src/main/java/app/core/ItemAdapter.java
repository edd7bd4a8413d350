/*
 * An ArrayAdapter over a fixed CharSequence array that passes the layout resource, text view id
 * and items straight to the superclass.
 */
package app.core;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Placeholder: the default list adapter of PooledReader.buildDialog. */
public final class ItemAdapter extends ArrayAdapter<CharSequence> {
    public ItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] items) {
        super(context, resource, textViewResourceId, items);
    }
}
