package app.core;

/** Placeholder: the value InputFilterAdapter measures. */
public class SpecialView {
    public static float measure(SpecialView view) {
        return 0.0f;
    }
}
