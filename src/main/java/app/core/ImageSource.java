package app.core;

/** Placeholder: what an ImageLoadRequest loads. */
public final class ImageSource {
}
