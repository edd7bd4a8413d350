/*
 * A Parcelable.Creator that chooses its product by kind: 3 builds a StringAndTypedListState from
 * the parcel, and any other kind returns a new SavedState without reading the parcel.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/** Placeholder: the Creator of kind 3 StringAndTypedListState, kind 5 SavedState. */
public final class IndexedCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        switch (kind) {
            case 3:
                return new StringAndTypedListState(p);
            default:
                return new SavedState();
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // The same kind split as createFromParcel, so each array's element type matches the
        // objects made for that kind.
        switch (kind) {
            case 3:
                return new StringAndTypedListState[size];
            default:
                return new SavedState[size];
        }
    }
}
