package app.core;

import android.graphics.Typeface;

/** Compile-only shell: told of a loaded typeface (TaskRunnable's default kind). */
public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
