package app.core;

import androidx.recyclerview.widget.RecyclerView;

/** Compile-only shell: the RecyclerView a RecyclerAccessibilityDelegate serves. */
public final class RecyclerDelegateHost {
    public RecyclerView recyclerView;
}
