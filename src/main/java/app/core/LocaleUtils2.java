/*
 * Static helper that returns the script subtag of the given Locale.
 */
package app.core;

import java.util.Locale;

public abstract class LocaleUtils2 {

    public static String getScript(Locale locale) {
        return locale.getScript();
    }
}
