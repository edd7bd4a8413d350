package app.core;

/** Placeholder: the RecyclerView's recycler, read but unused by RecyclerAccessibilityDelegate. */
public final class ViewRecycler {
}
