package app.core;

import android.os.Parcelable;

/** Placeholder: the typed items StringAndTypedListState and SavedState write. */
public abstract class TrackItem implements Parcelable {
    // No reader exists in this placeholder.
    public static final Parcelable.Creator CREATOR = null;
}
