package app.core;

/** Compile-only shell: what backs a LocaleListCompat. */
public interface LocaleListImpl {
}
