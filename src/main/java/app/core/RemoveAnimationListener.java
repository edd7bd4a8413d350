package app.core;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/** Placeholder: listener of one removal animation started by RecyclerRunnable. */
public final class RemoveAnimationListener extends AnimatorListenerAdapter {
    public RemoveAnimationListener(StandardItemAnimator animator, RecyclerHolder holder, ViewPropertyAnimator animate, View view) {
    }
}
