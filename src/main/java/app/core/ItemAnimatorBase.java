package app.core;

/** Placeholder: the RecyclerView's item animator, read by RecyclerRunnable. */
public abstract class ItemAnimatorBase {
}
