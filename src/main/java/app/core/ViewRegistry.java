package app.core;

import java.util.WeakHashMap;

/** Placeholder: per-view registry, weak keys. */
public abstract class ViewRegistry {
    public static WeakHashMap views;
}
