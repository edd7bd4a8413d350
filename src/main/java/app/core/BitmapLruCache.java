package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded covers, sized in KB of bitmap memory: 16384 holds 16 MB. */
public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int maxKb) {
        super(maxKb);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // A tiny bitmap still counts 1, so the entry count stays bounded.
        return Math.max(1, ((Bitmap) value).getByteCount() / 1024);
    }
}
