package app.core;

/** The top-level view of MainActivity; onResume and the key handling use the ordinals. */
public enum ViewMode {
    SEARCH,
    STAGE,
    LIBRARY,
    FULL_SPECTRUM
}
