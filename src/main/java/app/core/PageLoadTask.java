/*
 * Callable that runs PageLoader.load with the stored url, context, options and index. In mode 0,
 * any failure propagates to the caller of call, for example through a Future's get; every other
 * mode value catches the failure instead.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Callable;

public final class PageLoadTask implements Callable {
    public final int mode;
    public final String url;
    public final Context context;
    public final PageRequest options;
    public final int index;

    public PageLoadTask(String url, Context context, PageRequest options, int index, int mode) {
        this.mode = mode;
        this.url = url;
        this.context = context;
        this.options = options;
        this.index = index;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                return PageLoader.load(url, context, options, index);
            default:
                // Catching Throwable rather than Exception also traps Errors, such as
                // OutOfMemoryError, raised while loading.
                try {
                    return PageLoader.load(url, context, options, index);
                } catch (Throwable unused) {
                    // Any failure is reported as result code -3.
                    return new LoadResult(-3);
                }
        }
    }
}
