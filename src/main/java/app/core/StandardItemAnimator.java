/*
 * Holds three durations and eight untyped lists. Four queue removals, moves, changes and
 * additions; four hold running animations of the same kinds. The lists are final, so only their
 * contents ever change.
 */
package app.core;

import java.util.ArrayList;

/** Placeholder: the pending and running animation lists RecyclerRunnable drains. */
public abstract class StandardItemAnimator extends ItemAnimatorBase {
    public long removeDuration;
    public long moveDuration;
    public long changeDuration;
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList removeAnimations = new ArrayList();
    public final ArrayList movesList = new ArrayList();
    public final ArrayList changesList = new ArrayList();
    public final ArrayList additionsList = new ArrayList();
}
