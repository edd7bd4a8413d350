package app.core;

import java.util.Locale;

/** The UI language from the device locale, used when none is saved. */
public final class LanguageDefaults {
    /**
     * Chinese in the traditional script, or of Taiwan, Hong Kong or Macau, gives ZH_TW; any other
     * Chinese gives ZH_CN; everything else gives EN.
     */
    public static UiLanguage resolve() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return UiLanguage.EN;
        }
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return UiLanguage.ZH_TW;
        }
        return UiLanguage.ZH_CN;
    }
}
