package app.core;

/** Placeholder: a pending change. */
public final class ChangeInfo {
    public RecyclerHolder holder;
}
