package app.core;

/** Compile-only shell: the RecyclerView's item animator, read by RecyclerRunnable. */
public abstract class ItemAnimatorBase {
}
