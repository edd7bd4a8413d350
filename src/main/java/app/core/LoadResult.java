package app.core;

/** Placeholder: a load result code; PageLoadTask reports failures as -3. */
public final class LoadResult {
    public LoadResult(int code) {
    }
}
