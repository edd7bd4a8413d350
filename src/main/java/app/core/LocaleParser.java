package app.core;

import java.util.Locale;

/** Placeholder: parses one language tag for LocaleListCompat. */
public abstract class LocaleParser {

    public static Locale forLanguageTag(String tag) {
        return Locale.forLanguageTag(tag);
    }
}
