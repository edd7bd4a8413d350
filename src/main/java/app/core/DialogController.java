/*
 * Plain fields with no behaviour, holding a dialog's title and icon with their views, plus its
 * list adapter, layouts, checked position and list view.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

/** Placeholder: an AppAlertDialog's views and list settings. */
public final class DialogController {
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public int listLayout;
    public int singleChoiceItemLayout;
    public int listItemLayout;
    /**
     * Starts at 0, not -1, until assigned.
     */
    public int checkedItem;
    public ListAdapter adapter;
    public RecycleListView listView;
}
