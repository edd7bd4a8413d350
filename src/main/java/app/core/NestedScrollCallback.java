/*
 * Callbacks for a nested scrolling parent. A child's scroll is started and accepted, then
 * pre-scroll distances are offered for the consumed array to absorb, then consumed and unconsumed
 * distances arrive, and finally the scroll stops.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollCallback {
    void onNestedPreScroll(int dx, int dy, int[] consumed, int type);

    void onNestedScroll(ViewGroup target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);
}
