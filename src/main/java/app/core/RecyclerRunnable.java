/*
 * Runnable bound to one RecyclerView that does one of two jobs, chosen by kind. The layout job
 * consumes pending adapter updates only when the view has laid out once, has no layout requested,
 * is attached and is not suppressed. Otherwise it requests a layout or records that one was
 * deferred. The animator job treats the item animator as a StandardItemAnimator and starts its
 * queued removals, moves, changes and additions in stages, delaying each later stage by the
 * durations of the stages before it.
 */
package app.core;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * kind 0 runs the layout branch. Any other value starts the item animator's pending animations and
 * then clears postedAnimatorRunner.
 */
public final class RecyclerRunnable implements Runnable {
    public final  RecyclerView  recyclerView;
    public final int kind;

    public RecyclerRunnable(final RecyclerView recyclerView, final int i) {
        this.kind = i;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final RecyclerView view = this.recyclerView;
                // Nothing to do before the first layout or a layout is already requested.
                if (!view.firstLayoutComplete || view.isLayoutRequested()) {
                    break;
                }
                // A detached view only gets a layout request, and the pending updates wait for
                // that layout.
                if (!recyclerView.isAttached) {
                    recyclerView.requestLayout();
                    break;
                } else if (recyclerView.layoutSuppressed) {
                    // While layout is suppressed, nothing is consumed; the flag records that a
                    // layout was skipped.
                    recyclerView.layoutWasDeferred = true;
                    break;
                } else {
                    recyclerView.consumePendingUpdateOperations();
                    break;
                }
            default:
                final RecyclerView view2 = this.recyclerView;
                final ItemAnimatorBase itemAnimator = view2.itemAnimator;
                if (itemAnimator != null) {
                    // Any item animator that is not a StandardItemAnimator fails this cast with a
                    // ClassCastException.
                    final StandardItemAnimator animator = (StandardItemAnimator) itemAnimator;
                    // removeDuration is used both as the fade time for removals and as the delay
                    // before moves, changes and additions.
                    final long duration = animator.removeDuration;
                    final ArrayList arrayList = animator.pendingRemovals;
                    final boolean isEmpty = arrayList.isEmpty();
                    final ArrayList list = animator.pendingMoves;
                    final boolean isEmpty2 = list.isEmpty();
                    final ArrayList list2 = animator.pendingChanges;
                    final boolean isEmpty3 = list2.isEmpty();
                    final ArrayList list3 = animator.pendingAdditions;
                    final boolean isEmpty4 = list3.isEmpty();
                    // With nothing pending no animation starts, but postedAnimatorRunner is still
                    // cleared below.
                    if (!isEmpty || !isEmpty2 || !isEmpty4 || !isEmpty3) {
                        // Removals start at once: each holder is added to removeAnimations and its
                        // view fades to alpha 0 over removeDuration.
                        final Iterator iterator = arrayList.iterator();
                        while (iterator.hasNext()) {
                            final RecyclerHolder holder = (RecyclerHolder) iterator.next();
                            final View itemView = holder.itemView;
                            final ViewPropertyAnimator animate = itemView.animate();
                            animator.removeAnimations.add(holder);
                            animate.setDuration(duration).alpha(0.0f).setListener(new RemoveAnimationListener(animator, holder, animate, itemView)).start();
                        }
                        // The pending list is emptied only after every removal has been started.
                        arrayList.clear();
                        if (!isEmpty2) {
                            // The batch is copied into movesList and the pending list is cleared,
                            // so new moves can queue while this batch waits for its delay.
                            final ArrayList movesCopy = new ArrayList<>();
                            movesCopy.addAll(list);
                            animator.movesList.add(movesCopy);
                            list.clear();
                            // The last argument tags the batch type: 0 for moves, 1 for changes, 2
                            // for additions.
                            final PendingAnimationsRunnable runnable = new PendingAnimationsRunnable(animator, movesCopy, 0);
                            // Moves wait only for removals. The runnable is posted removeDuration
                            // later on the first moved item's view, or runs immediately when there
                            // were no removals.
                            if (!isEmpty) {
                                final View moveView = ((MoveInfo) movesCopy.get(0)).holder.itemView;
                                moveView.postOnAnimationDelayed(runnable, duration);
                            }
                            else {
                                runnable.run();
                            }
                        }
                        if (!isEmpty3) {
                            final ArrayList changesCopy = new ArrayList<>();
                            changesCopy.addAll(list2);
                            animator.changesList.add(changesCopy);
                            list2.clear();
                            final PendingAnimationsRunnable runnable = new PendingAnimationsRunnable(animator, changesCopy, 1);
                            // Changes use the same delay as moves, so the two start together after
                            // any removals.
                            if (!isEmpty) {
                                final View changeView = ((ChangeInfo) changesCopy.get(0)).holder.itemView;
                                changeView.postOnAnimationDelayed(runnable, duration);
                            }
                            else {
                                runnable.run();
                            }
                        }
                        if (!isEmpty4) {
                            final ArrayList additionsCopy = new ArrayList<>();
                            additionsCopy.addAll(list3);
                            animator.additionsList.add(additionsCopy);
                            list3.clear();
                            final PendingAnimationsRunnable runnable = new PendingAnimationsRunnable(animator, additionsCopy, 2);
                            // Additions start immediately only when no removals, moves or changes
                            // were pending.
                            if (isEmpty && isEmpty2 && isEmpty3) {
                                runnable.run();
                            }
                            else {
                                // The delay is max(moveDuration if moves, changeDuration if
                                // changes) + removeDuration if removals. For example, 120 ms
                                // removals, 250 ms moves and 300 ms changes give 300 + 120 = 420
                                // ms, while removals alone give 0 + 120 = 120 ms.
                                long max = 0L;
                                long n2;
                                if (isEmpty) {
                                    n2 = 0L;
                                }
                                else {
                                    n2 = duration;
                                }
                                if (!isEmpty2) {
                                    max = animator.moveDuration;
                                }
                                final long max2 = Math.max(max, (isEmpty3) ? 0L : animator.changeDuration);
                                final View itemView2 = ((RecyclerHolder) additionsCopy.get(0)).itemView;
                                itemView2.postOnAnimationDelayed(runnable, max2 + n2);
                            }
                        }
                    }
                }
                // The flag is cleared even when there is no animator or nothing was pending.
                view2.postedAnimatorRunner = false;
                break;
        }
    }
}
