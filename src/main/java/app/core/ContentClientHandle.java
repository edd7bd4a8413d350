/*
 * Acquires an unstable ContentProviderClient for one Uri through the context's ContentResolver and
 * later tears it down according to mode. The constructor stores mode next to the client, and
 * release reads it to pick the teardown path. Checked exceptions from teardown leave release
 * unchecked through sneakyThrow.
 */
package app.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import java.util.concurrent.ExecutorService;

public final class ContentClientHandle {

    /**
     * Chosen at construction and read only by release: 0 selects a plain release call, and any
     * other value selects the close-based path.
     */
    public final int mode;
    public final ContentProviderClient client;

    public ContentClientHandle(Context context, Uri uri, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1 -> this.client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            default -> this.client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        }
    }

    public final void release() {
        try {
            switch (this.mode) {
                case 0 -> {
                    ContentProviderClient contentProviderClient = this.client;
                    if (contentProviderClient != null) {
                        contentProviderClient.release();
                    }
                }
                default -> {
                    ContentProviderClient contentProviderClient = this.client;
                    if (contentProviderClient != null) {
                        // ContentProviderClient implements AutoCloseable on recent platform
                        // levels, so this branch closes it there; the release call below serves
                        // when it does not.
                        if (contentProviderClient instanceof AutoCloseable) {
                            ((AutoCloseable) contentProviderClient).close();
                        } else if (contentProviderClient instanceof ExecutorService) {
                            ValueConverter.close((ExecutorService) contentProviderClient);
                        } else {
                            contentProviderClient.release();
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Any throwable from close or release leaves as it is, checked ones included, with no
            // throws clause; writing throw here marks the branch as ending for the compiler.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged and
        // the declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}
