/*
 * Appends a straight line to (endX, endY) in the segment's own coordinates. The path is mapped
 * back through the inverse of matrix, extended, then mapped forward again, so the inherited
 * inverseMatrix is overwritten on every call.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

public final class PathLineToTransform extends PathSegment {
    public float endX;
    public float endY;

    @Override
    public final void applyTo(final Matrix matrix, final Path path) {
        final Matrix inverse = this.inverseMatrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.endX, this.endY);
        path.transform(matrix);
    }
}
