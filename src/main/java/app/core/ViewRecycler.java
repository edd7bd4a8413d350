package app.core;

/** Compile-only shell: the RecyclerView's recycler, read but unused by RecyclerAccessibilityDelegate. */
public final class ViewRecycler {
}
