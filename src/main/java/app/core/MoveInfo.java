package app.core;

/** Compile-only shell: a pending move. */
public final class MoveInfo {
    public RecyclerHolder holder;
}
