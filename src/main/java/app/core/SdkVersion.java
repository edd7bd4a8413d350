/*
 * Exposes the Android SDK level as a static Integer computed once, when the class is initialized.
 */
package app.core;

public abstract class SdkVersion {
    public static final Integer sdkInt;

    static {
        Integer n = null;
        Integer version;
        try {
            // Reads Build.VERSION.SDK_INT reflectively; stays null when unavailable.
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            version = value instanceof Integer ? (Integer) value : null;
        } catch (Throwable e) {
            version = null;
        }
        // A value of 0 or below leaves sdkInt null, the same as a failed lookup.
        n = (version != null && version > 0) ? version : n;
        sdkInt = n;
    }
}
