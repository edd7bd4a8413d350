package app.core;

/** Registry object of a HostDelegate; holds nothing. */
public final class StoreRegistry {
}
