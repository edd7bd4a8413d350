package app.core;

import android.database.Observable;
import android.view.ViewGroup;

/**
 * Base of the list adapters, in place of RecyclerView.Adapter. A RecyclerView registers itself on
 * observers and rebinds all rows whenever notifyChanged() runs.
 */
public abstract class RecyclerAdapter {
   // A field initialiser, because subclass constructors already read it.
   public final Observers observers = new Observers();
   public boolean hasStableIds;

   public abstract int getItemCount();

   public long getItemId(int position) {
      return -1L;
   }

   public abstract RecyclerHolder onCreateViewHolder(ViewGroup parent);

   public abstract void onBindViewHolder(RecyclerHolder holder, int position);

   public static final class Observers extends Observable<Runnable> {
      public boolean hasObservers() {
         return !mObservers.isEmpty();
      }

      public void notifyChanged() {
         // Backwards, so an observer may unregister itself while being run.
         for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).run();
         }
      }
   }
}
