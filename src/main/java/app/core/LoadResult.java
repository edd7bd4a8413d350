package app.core;

/** Compile-only shell: a load result code; PageLoadTask reports failures as -3. */
public final class LoadResult {
    public LoadResult(int code) {
    }
}
