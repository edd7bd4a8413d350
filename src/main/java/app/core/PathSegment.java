package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

/** Placeholder: one path step applied under a matrix. */
public abstract class PathSegment {
    public final Matrix inverseMatrix = new Matrix();

    public abstract void applyTo(Matrix matrix, Path path);
}
