package app.core;

import android.os.Parcelable;

/** Compile-only shell: the typed items StringAndTypedListState and SavedState write. */
public abstract class TrackItem implements Parcelable {
    // No reader exists in this shell.
    public static final Parcelable.Creator CREATOR = null;
}
