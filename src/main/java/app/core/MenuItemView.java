package app.core;

/** Compile-only shell: a row view that shows one menu entry. */
public interface MenuItemView {
    void initialize(MenuEntry item);
}
