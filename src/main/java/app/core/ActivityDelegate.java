package app.core;

import android.content.Context;

/** Placeholder: the owner whose context registers ReceiverMenuHelper's receiver. */
public final class ActivityDelegate {
    public Context context;
}
