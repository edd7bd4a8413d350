package app.core;

/** Compile-only shell: a pending change. */
public final class ChangeInfo {
    public RecyclerHolder holder;
}
