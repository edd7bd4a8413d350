/*
 * Parses a language-tag string into a LocaleList and applies a LocaleList to a TextView's text
 * locales.
 */
package app.core;

import android.os.LocaleList;
import android.widget.TextView;

public abstract class LocaleUtils {

    public static LocaleList parseLocales(String tag) {
        return LocaleList.forLanguageTags(tag);
    }

    public static void applyTextLocales(TextView textView, LocaleList localeList) {
        textView.setTextLocales(localeList);
    }
}
