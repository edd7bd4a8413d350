package app.core;

/** Makes a value when asked (the lookups behind the lazy strings). */
public interface wd {
    Object a();
}
