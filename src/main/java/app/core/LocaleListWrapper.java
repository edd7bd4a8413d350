package app.core;

import android.os.LocaleList;

/** Placeholder: a LocaleListCompat backed by the platform LocaleList (API 24+). */
public final class LocaleListWrapper implements LocaleListImpl {
    public LocaleListWrapper(LocaleList list) {
    }
}
