/*
 * Abstract menu model: subclasses supply the visible items, action-item flagging and divider
 * choice, and react to item changes; the fields hold shared state.
 */
package app.core;

import java.util.ArrayList;

/** Placeholder: the menu a MenuAdapter lists. */
public abstract class MenuBuilder {
    public MenuEntry expandedItem;
    public ArrayList<MenuEntry> nonActionItems;
    public boolean visibleItemsStale;

    public abstract void flagActionItems();

    public abstract ArrayList<MenuEntry> getVisibleItems();

    public abstract boolean isGroupDividerEnabled();

    public abstract void onItemsChanged(boolean structureChanged);
}
