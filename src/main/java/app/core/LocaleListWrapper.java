package app.core;

import android.os.LocaleList;

/** Compile-only shell: a LocaleListCompat backed by the platform LocaleList (API 24+). */
public final class LocaleListWrapper implements LocaleListImpl {
    public LocaleListWrapper(LocaleList list) {
    }
}
