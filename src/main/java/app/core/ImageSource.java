package app.core;

/** Compile-only shell: what an ImageLoadRequest loads. */
public final class ImageSource {
}
