package app.core;

import java.util.Locale;

/** Placeholder: a LocaleListCompat backed by an array (before API 24). */
public final class LegacyLocaleList implements LocaleListImpl {
    public LegacyLocaleList(Locale[] locales) {
    }
}
