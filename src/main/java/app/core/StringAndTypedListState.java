/*
 * Parcelable state holding a list of strings and a list of TrackItem objects. The Parcel
 * constructor reads them in the order writeToParcel writes them, so the two must stay in step.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StringAndTypedListState implements Parcelable {
   public final ArrayList stringItems;
   public final ArrayList typedItems;

   public static final Parcelable.Creator<StringAndTypedListState> CREATOR = new IndexedCreator(3);

   public StringAndTypedListState(Parcel p) {
      super();
      this.stringItems = p.createStringArrayList();
      this.typedItems = p.createTypedArrayList(TrackItem.CREATOR);
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      dest.writeStringList(this.stringItems);
      dest.writeTypedList(this.typedItems);
   }
}
