package app.core;

/** Compile-only shell: the value InputFilterAdapter measures. */
public class SpecialView {
    public static float measure(SpecialView view) {
        return 0.0f;
    }
}
