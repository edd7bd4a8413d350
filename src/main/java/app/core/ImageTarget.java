package app.core;

/** Placeholder: where an ImageLoadRequest delivers. */
public final class ImageTarget {
}
