/*
 * Downloads image bytes and decodes them twice: first to read only the bounds, then pixels at a
 * power-of-two sample size in RGB_565. A non-null bitmap is stored in the loader's bitmapCache
 * under cacheKey before being handed back. The callback receives null when the download returns
 * nothing or decoding fails.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Downloads and downscale-decodes an image, caches it and hands it back. */
public final class DecodeBitmapTask implements Runnable {
    public final RemoteFileClient loader;
    public final String source;
    public final ResultHandler callback;
    public final int targetSize;
    public final String cacheKey;

    public DecodeBitmapTask(RemoteFileClient loader, String url, ResultHandler callback, int targetSize, String cacheKey) {
        this.loader = loader;
        this.source = url;
        this.callback = callback;
        this.targetSize = targetSize;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        byte[] data = RemoteFileClient.downloadBytes(source);
        ResultHandler cb = callback;
        if (data == null) {
            cb.onResult(null);
            return;
        }
        Bitmap result = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // Example: a 4000x3000 image with targetSize 500 has a limit of 1000. Sample 2 gives
            // 2000x1500 and sample 4 gives 1000x750, and the loop stops there because 1000 is not
            // above 1000. The loop needs both sides above the limit, so it stops as soon as either
            // side gets down to twice the target.
            int sample = 1;
            while (bounds.outWidth / sample > targetSize * 2
                    && bounds.outHeight / sample > targetSize * 2) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = Bitmap.Config.RGB_565; // half the memory of ARGB_8888
            result = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception ignored) {
        }
        if (result != null) {
            loader.bitmapCache.put(cacheKey, result);
        }
        cb.onResult(result);
    }


}
