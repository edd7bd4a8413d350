/*
 * Sets an Outline's shape from a Path via setConvexPath.
 */
package app.core;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineUtils {

    public static void setOutlinePath(Outline outline, Path path) {
        outline.setConvexPath(path);
    }
}
