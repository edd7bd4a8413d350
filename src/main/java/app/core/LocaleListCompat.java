/*
 * Builds locale lists on top of the platform LocaleList on API 24 and above, and on a legacy
 * implementation below that. Equality, hashing and text form all delegate to impl. forLanguageTags
 * parses a comma-separated string and builds the list through forLocales.
 */
package app.core;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/** Immutable, ordered list of locales. */
public final class LocaleListCompat {

    /**
     * Built with zero locales during class initialization; forLanguageTags returns this shared
     * instance for null or empty input.
     */
    public static final LocaleListCompat EMPTY = forLocales();
    public final LocaleListImpl impl;

    public LocaleListCompat(LocaleListImpl impl) {
        this.impl = impl;
    }

    public static LocaleListCompat forLocales(Locale... localeArr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = LocaleListHelper.createLocaleList(localeArr);
            return new LocaleListCompat(new LocaleListWrapper(list));
        }
        return new LocaleListCompat(new LegacyLocaleList(localeArr));
    }

    public static LocaleListCompat forLanguageTags(String locales) {
        if (locales == null || locales.isEmpty()) {
            return EMPTY;
        }
        // The limit of -1 keeps trailing empty pieces: "en,fr," yields three tags, the last empty,
        // and each is handed to the parser.
        String[] languageTags = locales.split(",", -1);
        Locale[] localeArr = new Locale[languageTags.length];
        for (int i = 0; i < localeArr.length; i++) {
            localeArr[i] = LocaleParser.forLanguageTag(languageTags[i]);
        }
        return forLocales(localeArr);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof LocaleListCompat)
                && this.impl.equals(((LocaleListCompat) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return impl.toString();
    }
}
