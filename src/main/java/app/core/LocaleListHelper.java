package app.core;

import android.os.LocaleList;

import java.util.Locale;

/** Placeholder: builds a platform LocaleList for LocaleListCompat. */
public abstract class LocaleListHelper {

    public static LocaleList createLocaleList(Locale... locales) {
        return new LocaleList(locales);
    }
}
