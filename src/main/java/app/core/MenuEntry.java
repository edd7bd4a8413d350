package app.core;

/** Compile-only shell: one entry of a MenuBuilder. */
public final class MenuEntry {
    public int groupId;
    public MenuBuilder menu;
}
