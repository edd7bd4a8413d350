/*
 * List adapter over a MenuBuilder's items, drawn from the visible items or, with useFullList, from
 * the non-action items. The expanded item is hidden from the list when it is found among the
 * non-action items. Its index is kept in selectedIndex, getCount reports one fewer item, and
 * getItem shifts positions at or after that index by one. notifyDataSetChanged recomputes the
 * index before notifying, which keeps the count and the mapping in step. getView marks a group
 * divider wherever the group id changes from the previous row.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {


    public final boolean useFullList;
    public final LayoutInflater inflater;
    public final MenuBuilder menu;
    public boolean showIcons;
    public final int itemLayoutRes;
    public MenuAdapter(MenuBuilder menuBuilder, LayoutInflater layoutInflater, boolean useFullList, int itemLayout) {
        this.useFullList = useFullList;
        inflater = layoutInflater;
        menu = menuBuilder;
        itemLayoutRes = itemLayout;
        refreshSelectedIndex();
    }
    /**
     * Matches the expanded item by reference; with no expanded item, or one not in the list, the
     * result is -1 and nothing is hidden.
     */
    public final void refreshSelectedIndex() {
        MenuBuilder root = menu;
        MenuEntry target = root.expandedItem;
        if (target != null) {
            root.flagActionItems();
            ArrayList<MenuEntry> items = root.nonActionItems;
            int i = 0;
            for (int n = items.size(); i < n; i++) {
                if (items.get(i) != target) {
                    continue;
                }
                selectedIndex = i;
                return;
            }
        }
        selectedIndex = -1;
    }

    /**
     * Field initializers run before the constructor body, so this -1 never overwrites the value
     * the constructor's refresh sets.
     */
    public int selectedIndex = -1;
    @Override
    public final MenuEntry getItem(int position) {
        MenuBuilder root = menu;
        ArrayList<MenuEntry> items;
        if (!useFullList) {
            items = root.getVisibleItems();
        } else {
            root.flagActionItems();
            items = root.nonActionItems;
        }
        int actualIndex = position;
        int sel = selectedIndex;
        // Example: with five items and selectedIndex 2, positions 0 and 1 map to 0 and 1, while
        // positions 2 and 3 map to 3 and 4. Item 2 is never returned, and getCount is 4.
        if (sel >= 0 && position >= sel) {
            actualIndex++;
        }
        return items.get(actualIndex);
    }

    @Override
    public final int getCount() {
        MenuBuilder root = menu;
        ArrayList<MenuEntry> items;
        if (!useFullList) {
            items = root.getVisibleItems();
        } else {
            root.flagActionItems();
            items = root.nonActionItems;
            
        }
        if (selectedIndex >= 0) {
            return items.size() - 1;
        }
        return items.size();
    }


    @Override
    public final long getItemId(int position) { return 0L + position; }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean isSeparated;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);
        }
        MenuEntry item = getItem(position);
        int index = item.groupId;
        int prevIndex = position - 1;
        // The first row has no previous row and compares with its own group, so no divider is
        // drawn above it.
        int previousGroup = prevIndex >= 0 ? getItem(prevIndex).groupId : index;
        ListMenuItemView listView = (ListMenuItemView) convertView;

        if (!menu.isGroupDividerEnabled() || index == previousGroup) {
            isSeparated = false;
        } else {
            isSeparated = true;
        }
        listView.setGroupDividerEnabled(isSeparated);
        MenuItemView itemView = (MenuItemView) convertView;
        if (showIcons) listView.setForceShowIcon(true);
        itemView.initialize(getItem(position));
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        refreshSelectedIndex();
        super.notifyDataSetChanged();
    }

}
