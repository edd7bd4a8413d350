/*
 * A single static AtomicBoolean, false at class load, shared across the process's threads.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LaunchFlags {

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

}
