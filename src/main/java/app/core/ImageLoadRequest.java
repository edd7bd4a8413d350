/*
 * Bundles an image target, its source and an integer size hint into one immutable request.
 */
package app.core;

public final class ImageLoadRequest {

    public final ImageTarget target;
    public final ImageSource source;
    public final int sizeHint;

    public ImageLoadRequest(ImageTarget target, ImageSource source, int sizeHint) {
        this.target = target;
        this.source = source;
        this.sizeHint = sizeHint;
    }
}
