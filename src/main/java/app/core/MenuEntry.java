package app.core;

/** Placeholder: one entry of a MenuBuilder. */
public final class MenuEntry {
    public int groupId;
    public MenuBuilder menu;
}
