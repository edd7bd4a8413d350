// Stand-in for androidx RecyclerView: a vertical LinearLayout that keeps one holder per adapter
// item and rebinds them all whenever the adapter's observers are notified. No recycling; it
// scrolls only to bring a focused or asked-for row into view. The fields below the constructors
// are the ones the orphan files touch.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.core.ItemAnimatorBase;
import app.core.RecyclerAdapter;
import app.core.RecyclerHolder;

public class RecyclerView extends LinearLayout implements Runnable {
   public RecyclerAdapter adapter;
   public LinearLayoutManager layoutManager;
   public final ArrayList<RecyclerHolder> holders = new ArrayList<>();
   public ItemAnimatorBase itemAnimator;
   public boolean firstLayoutComplete, isAttached, layoutSuppressed, layoutWasDeferred,
         postedAnimatorRunner;

   public RecyclerView(Context context) {
      super(context);
      setOrientation(VERTICAL);
   }

   public RecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setOrientation(VERTICAL);
   }

   public void setAdapter(RecyclerAdapter newAdapter) {
      if (adapter != null) {
         adapter.observers.unregisterObserver(this);
      }

      removeAllViews();
      holders.clear();
      adapter = newAdapter;
      if (newAdapter != null) {
         newAdapter.observers.registerObserver(this);
         run();
      }
   }

   /**
    * The adapter's observer: trims or adds holders to the item count, then binds every one.
    * Holders are reused, so a focused card keeps its focus across refreshes.
    */
   @Override
   public void run() {
      int count = adapter.getItemCount();
      while (holders.size() > count) {
         holders.remove(holders.size() - 1);
         removeViewAt(holders.size());
      }

      while (holders.size() < count) {
         RecyclerHolder holder = adapter.onCreateViewHolder(this);
         holders.add(holder);
         addView(holder.itemView);
      }

      for (int i = 0; i < count; i++) {
         RecyclerHolder holder = holders.get(i);
         holder.position = i;
         adapter.onBindViewHolder(holder, i);
      }
   }

   /** Rows keep their own height, as in a list that scrolls; the view keeps the height it is given. */
   @Override
   protected void onMeasure(int widthSpec, int heightSpec) {
      super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightSpec));
   }

   /** A row that takes D-pad focus is scrolled into view. */
   @Override
   public void requestChildFocus(View child, View focused) {
      super.requestChildFocus(child, focused);
      scrollToPosition(indexOfChild(child));
   }

   @Override
   public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
      int top = child.getTop() + rect.top - getScrollY();
      int bottom = child.getTop() + rect.bottom - getScrollY();
      // The least scroll that shows the row: up to its top, or down to its bottom.
      int dy = top < 0 ? top : bottom > getHeight() ? Math.min(top, bottom - getHeight()) : 0;
      scrollBy(0, dy);
      return dy != 0;
   }

   public void setLayoutManager(LinearLayoutManager manager) {
      layoutManager = manager;
   }

   public LinearLayoutManager getLayoutManager() {
      return layoutManager;
   }

   public void setHasFixedSize(boolean fixed) {
   }

   public void setItemAnimator(ItemAnimatorBase animator) {
      itemAnimator = animator;
   }

   /** Asks any scrolling parent to bring that row on screen. */
   public void scrollToPosition(int position) {
      View child = getChildAt(position);
      if (child != null) {
         child.requestRectangleOnScreen(new Rect(0, 0, child.getWidth(), child.getHeight()), true);
      }
   }

   /** The holder at that position, or null. */
   public RecyclerHolder findViewHolderForAdapterPosition(int position) {
      return position >= 0 && position < holders.size() ? holders.get(position) : null;
   }

   public void consumePendingUpdateOperations() {
   }

   public boolean hasPendingAdapterUpdates() {
      return false;
   }
}
