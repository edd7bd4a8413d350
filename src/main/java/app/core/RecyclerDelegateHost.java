package app.core;

import androidx.recyclerview.widget.RecyclerView;

/** Placeholder: the RecyclerView a RecyclerAccessibilityDelegate serves. */
public final class RecyclerDelegateHost {
    public RecyclerView recyclerView;
}
