package app.core;

/** Placeholder: a pending move. */
public final class MoveInfo {
    public RecyclerHolder holder;
}
