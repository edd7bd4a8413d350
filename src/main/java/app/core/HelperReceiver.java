/*
 * Calls its helper's onReceived for each broadcast, ignoring the context and the intent.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Placeholder: hands each broadcast to its ReceiverMenuHelper. */
public final class HelperReceiver extends BroadcastReceiver {
    /**
     * Set at construction, so every broadcast this receiver gets goes to this one helper.
     */
    public final ReceiverMenuHelper helper;

    public HelperReceiver(ReceiverMenuHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        helper.onReceived();
    }
}
