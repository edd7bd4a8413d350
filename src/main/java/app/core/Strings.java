package app.core;

/** Small string helpers. */
public final class Strings {

    /** The text before the first c, or all of s when there is none. */
    public static String substringBefore(String s, char c) {
        int i = s.indexOf(c);
        return i == -1 ? s : s.substring(0, i);
    }

    public static CharSequence trim(String s) {
        return s.trim();
    }

    public static String replace(String s, String oldValue, String newValue) {
        return s.replace(oldValue, newValue);
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return indexOf(s, other.toString(), 0, ignoreCase) >= 0;
    }

    /** The first index at or after from where s holds other, or -1. */
    public static int indexOf(CharSequence s, String other, int from, boolean ignoreCase) {
        String text = s.toString();
        for (int i = Math.max(from, 0); i <= text.length() - other.length(); i++) {
            if (text.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    /** The text after the last '/', or all of path when it has none. */
    public static String lastPathSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
