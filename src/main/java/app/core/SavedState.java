/*
 * Parcelable snapshot of list, selection and track state. writeToParcel writes the eight fields in
 * a fixed order, and the CREATOR built by IndexedCreator must read them back in exactly that
 * order, or later fields are misread.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState implements Parcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new IndexedCreator(5);

    public ArrayList pendingIds;
    public ArrayList selectedIds;
    public TrackItem[] tracks;
    public int scrollPosition;
    public String query;
    public ArrayList recentIds;
    public ArrayList items;
    public ArrayList queue;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeStringList(this.pendingIds);
        out.writeStringList(this.selectedIds);
        // writeTypedArray passes flags on to each TrackItem's own writeToParcel.
        out.writeTypedArray(this.tracks, flags);
        out.writeInt(this.scrollPosition);
        out.writeString(this.query);
        out.writeStringList(this.recentIds);
        out.writeTypedList(this.items);
        out.writeTypedList(this.queue);
    }
}
