package app.core;

import java.util.WeakHashMap;

/** Compile-only shell: per-view registry, weak keys. */
public abstract class ViewRegistry {
    public static WeakHashMap views;
}
