package app.core;

/**
 * UI languages. The ordinal picks the LocalizedText column, code is what "ui_lang" stores, and the
 * declaration order is the order the settings button steps through.
 */
public enum UiLanguage {
    ZH_CN("zh-CN", "简体中文"),
    ZH_TW("zh-TW", "繁體中文"),
    EN("en", "English");

    public final String code;
    public final String displayName;

    UiLanguage(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
