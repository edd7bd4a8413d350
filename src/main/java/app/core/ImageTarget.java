package app.core;

/** Compile-only shell: where an ImageLoadRequest delivers. */
public final class ImageTarget {
}
