package app.core;

/** Library sources in the order showLibrary and focusActiveTab switch on; LibraryState stores the ordinal. */
public enum ListSource {
    POOL,
    ALL_ALBUMS,
    CD,
    EXT,
    NAS,
    FAVORITES
}
