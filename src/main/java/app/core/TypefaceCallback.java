package app.core;

import android.graphics.Typeface;

/** Placeholder: told of a loaded typeface (TaskRunnable's default kind). */
public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
