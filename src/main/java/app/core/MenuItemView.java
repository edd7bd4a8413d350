package app.core;

/** Placeholder: a row view that shows one menu entry. */
public interface MenuItemView {
    void initialize(MenuEntry item);
}
