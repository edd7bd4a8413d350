package app.core;

/** Placeholder: what backs a LocaleListCompat. */
public interface LocaleListImpl {
}
