/*
 * Talks to an HTTP server at baseUrl. It offers byte GETs and POSTs with six-second timeouts that
 * turn every failure into null, a JSON mount list, pages of 50 path-sorted entries decoded by
 * PooledReader, and a paged binary search for one entry by path. loadEntryAsync and loadThumbnail
 * check an LRU cache first. On a miss they queue a task on a three-thread pool, and the
 * ResultHandler receives the result.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteFileClient {
    /**
     * Three worker threads run every DecodeBitmapTask and RequestTask queued by this class.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * android.util.LruCache without a sizeOf override counts each entry as 1, so it holds up to
     * 128 entries. Every access in this class happens under lock.
     */
    public final LruCache entryCache;

    public final BitmapLruCache bitmapCache;
    public final Object lock;
    /**
     * Prefix of every request URL built here. It is volatile, so a value written on one thread is
     * seen by reads on others.
     */
    public volatile String baseUrl = "";

    public RemoteFileClient() {
        this.bitmapCache = new BitmapLruCache(16384);
        this.lock = new Object();
        this.entryCache = new LruCache(128);
    }

    /**
     * Scans a single page linearly for an exact path match and builds a new RemoteEntry from that
     * item's path, title and artist. Returns null when no item matches.
     */
    public static RemoteEntry findInPage(final EntryPage page, final String str) {
        final List entries = page.entries;
        final int size = entries.size();
        for (int i = 0; i < size; i++) {
            final AlbumItem albumItem = (AlbumItem) entries.get(i);
            if (albumItem.path.equals(str)) {
                return new RemoteEntry(albumItem.path, albumItem.title, albumItem.artist);
            }
        }
        return null;
    }

    /**
     * Fetches a URL's whole body, or returns null if opening the connection, the request or the
     * read fails.
     */
    public static byte[] downloadBytes(final String str) {
        final HttpURLConnection connection;
        try {
            final URLConnection urlConnection = new URL(str).openConnection();
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setRequestMethod("GET");
        } catch (final Exception unused) {
            return null;
        }
        try {
            final int responseCode = connection.getResponseCode();
            // Only 2xx codes count as success, so a 404 or a 304 both give null.
            if (200 > responseCode || responseCode >= 300) {
                return null;
            }
            final InputStream inputStream = connection.getInputStream();
            final byte[] bufferData;
            try {
                // closeFinally receives the thrown error, so the stream is closed on failure as
                // well as on success, and the error is then rethrown.
                bufferData = ValueConverter.readAllBytes(inputStream);
            } catch (final Throwable thrown) {
                ValueConverter.closeFinally(inputStream, thrown);
                throw thrown;
            }
            ValueConverter.closeFinally(inputStream, null);
            return bufferData;
        } catch (final Exception unused) {
            return null;
        } finally {
            // disconnect runs on every exit once the connection exists, including the early return
            // on a bad status.
            connection.disconnect();
        }
    }

    /**
     * Returns the mounts listed in the server's JSON mounts array. A download failure or a missing
     * array gives an empty list.
     */
    public static List fetchMounts(final String str) {
        final LinkedHashMap linkedHashMap = new LinkedHashMap();
        final byte[] data = downloadBytes(str);
        if (data == null) {
            return EmptyLists.INSTANCE;
        }
        try {
            final JSONArray mounts = new JSONObject(new String(data, Encodings.DEFAULT)).optJSONArray("mounts");
            if (mounts == null) {
                return EmptyLists.INSTANCE;
            }
            final int length = mounts.length();
            for (int i = 0; i < length; ++i) {
                final JSONObject mount = mounts.optJSONObject(i);
                // An entry is kept only if it is explicitly mounted; a missing enabled flag counts
                // as enabled.
                if (mount != null && mount.optBoolean("mounted", false)) {
                    if (mount.optBoolean("enabled", true)) {
                        final String mountPoint = mount.optString("mount_point");
                        // Empty mount points are dropped, and for duplicates the first occurrence
                        // wins.
                        if (mountPoint.length() != 0 && !linkedHashMap.containsKey(mountPoint)) {
                            String label = mount.optString("label");
                            // An empty label falls back to host, then to Strings.lastPathSegment
                            // of the mount point.
                            if (label.length() == 0) {
                                final String host = mount.optString("host");
                                if (host.length() != 0) {
                                    label = host;
                                } else {
                                    label = Strings.lastPathSegment(mountPoint);
                                }
                            }
                            linkedHashMap.put(mountPoint, new SourceEntry(label, mountPoint));
                        }
                    }
                }
            }
        } catch (final Exception unused) {
        }
        // Because the map keeps insertion order, the list follows document order. A parse error
        // part way through still returns the mounts collected before it.
        return kotlin.collections.CollectionsKt.toList(linkedHashMap.values());
    }

    /**
     * Sends array as an octet-stream POST body and returns the response body. The failure rules
     * are the same as in downloadBytes.
     */
    public static byte[] postBytes(final String str, final byte[] array) {
        final HttpURLConnection connection;
        try {
            final URLConnection urlConnection = new URL(str).openConnection();
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
        } catch (final Exception e) {
            e.getMessage();
            return null;
        }
        try {
            // The body must be written and its stream closed before getResponseCode, which
            // completes the request.
            final OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(array);
            } catch (final Throwable thrown) {
                ValueConverter.closeFinally(outputStream, thrown);
                throw thrown;
            }
            ValueConverter.closeFinally(outputStream, null);
            final int responseCode = connection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                return null;
            }
            final InputStream inputStream = connection.getInputStream();
            final byte[] bufferData;
            try {
                bufferData = ValueConverter.readAllBytes(inputStream);
            } catch (final Throwable thrown) {
                ValueConverter.closeFinally(inputStream, thrown);
                throw thrown;
            }
            ValueConverter.closeFinally(inputStream, null);
            return bufferData;
        } catch (final Exception e) {
            e.getMessage();
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Finds the entry for a path by fetching pages on demand, which relies on the server sorting
     * entries by path.
     */
    public final RemoteEntry lookupEntry(final String str) {
        final EntryPage firstPage = fetchPage(0);
        if (firstPage == null) {
            return null;
        }
        final int total = firstPage.total;
        final List c = firstPage.entries;
        if (c.isEmpty() || total <= 0) {
            return null;
        }
        // The target is first compared with the last path on page 0 to decide whether page 0 alone
        // can hold it.
        final String lastPath = ((AlbumItem) c.get(c.size() - 1)).path;
        int i;
        if (str != lastPath) {
            // Unsigned byte-wise comparison of the encoded paths
            final byte[] bytes = str.getBytes(Encodings.DEFAULT);
            final byte[] lastBytes = lastPath.getBytes(Encodings.DEFAULT);
            final int min = Math.min(bytes.length, lastBytes.length);
            i = bytes.length - lastBytes.length;
            for (int n2 = 0; n2 < min; ++n2) {
                final int b = bytes[n2] & 255;
                final int b2 = lastBytes[n2] & 255;
                if (b != b2) {
                    i = b - b2;
                    break;
                }
            }
        } else {
            i = 0;
        }
        // A result of zero or less means the path sorts at or before the end of page 0, so only
        // page 0 is searched.
        if (i <= 0) {
            return findInPage(firstPage, str);
        }
        // This is a ceiling division into pages of 50: a total of 120 gives (120 + 49) / 50 = 3
        // pages, numbered 0 to 2.
        final int pageCount = ((total + 50) - 1) / 50;
        if (pageCount <= 1) {
            return null;
        }
        // Binary search over the remaining pages, which are sorted by path
        int low = 1;
        int high = pageCount - 1;
        // The count includes the fetch of page 0, so the loop fetches at most 15 more pages before
        // giving up with null.
        int requests = 1;
        while (low <= high && requests < 16) {
            // The unsigned shift halves the sum correctly even if low + high overflows int.
            final int middle = low + high >>> 1;
            final EntryPage page = fetchPage(middle);
            if (page == null) {
                return null;
            }
            final List entries = page.entries;
            ++requests;
            if (entries.isEmpty()) {
                return null;
            }
            final String firstPath = ((AlbumItem) entries.get(0)).path;
            final String pageLastPath = ((AlbumItem) entries.get(entries.size() - 1)).path;
            // A path before this page's first entry narrows the search to earlier pages.
            if (CompatUtils.compareBytes(str, firstPath) < 0) {
                high = middle - 1;
            } else {
                // A path within this page's range is searched only on this page; a miss there
                // returns null without trying other pages.
                if (CompatUtils.compareBytes(str, pageLastPath) <= 0) {
                    return findInPage(page, str);
                }
                low = middle + 1;
            }
        }
        return null;
    }

    /**
     * The cover URL of an album, or null for unavailable items. The path goes URL-encoded into
     * dir, and v is added only when version is non-empty, e.g. n=2 gives ...2?dir=....
     */
    public final String buildCoverUrl(final int n, final AlbumItem albumItem) {
        try {
            if (!albumItem.available) {
                return null;
            }
            final String encode = URLEncoder.encode(albumItem.path, "UTF-8");
            final int length = albumItem.version.length();
            // baseUrl is read once, so both branches use the same value even if another thread
            // changes it meanwhile.
            final String baseUrl = this.baseUrl;
            if (length == 0) {
                return baseUrl + Config.coverPath.getValue() + n + "?dir=" + encode;
            }
            return baseUrl + Config.coverPath.getValue() + n + "?v=" + albumItem.version + "&dir=" + encode;
        } catch (final Throwable thrown) {
            // URLEncoder.encode declares a checked exception, which is rethrown unchanged without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    public final void clearEntryCache() {
        synchronized (this.lock) {
            this.entryCache.evictAll();
        }
    }

    /**
     * Page n asks for offset n*50, so n = 2 requests entries 100 to 149. Returns null if the
     * download fails or the body cannot be decoded.
     */
    public final EntryPage fetchPage(final int n) {
        final byte[] data = downloadBytes(
                this.baseUrl 
                + Config.entriesPath.getValue() 
                + "?offset=" + (n * 50) + "&limit=50&sort=path&desc=false"
        );
        if (data == null) {
            return null;
        }
        try {
            // The body starts with three varints (offset, total and count), followed by count
            // records read with readMetadata.
            final PooledReader reader = new PooledReader(0, data);
            final int offset = (int) reader.readVarint();
            final int total = (int) reader.readVarint();
            final int count = (int) reader.readVarint();
            // A negative count, for example from a bad header, gives null instead of an empty
            // page.
            if (count < 0) {
                return null;
            }
            // Capacity is capped at 50, so a large count in the header does not preallocate a huge
            // list.
            final ArrayList list = new ArrayList(Math.min(count, 50));
            for (int i = 0; i < count; ++i) {
                list.add(reader.readMetadata());
            }
            return new EntryPage(offset, total, list);
        } catch (final Exception unused) {
            return null;
        }
    }

    /**
     * Passes a cached or newly decoded bitmap for path str at size i to callback. A null or empty
     * path gives null.
     */
    public final void loadThumbnail(final String str, final int i, final ResultHandler callback) {
        if (str != null && str.length() != 0) {
            final StringBuilder text = new StringBuilder();
            // The cache key joins path and size, so "x/y" at 2 becomes "x/y@2", and each size is
            // cached separately.
            text.append(str + "@" + i);
            final String string = text.toString();
            final Bitmap bitmap = (Bitmap) this.bitmapCache.get(string);
            // On a hit, callback runs synchronously on the caller's thread; on a miss, it is
            // called from the task.
            if (bitmap != null) {
                callback.onResult(bitmap);
            } else {
                executor.execute(new DecodeBitmapTask(this, str, callback, i, string));
            }
        } else {
            callback.onResult(null);
        }
    }

    /**
     * An empty path answers null at once; a null path throws on the length check.
     */
    public final void loadEntryAsync(final String str, final ResultHandler callback) {
        if (str.length() == 0) {
            callback.onResult(null);
            return;
        }
        final RemoteEntry entry;
        // The lock is held only for the lookup, so callback and execute run outside it.
        synchronized (this.lock) {
            entry = (RemoteEntry) this.entryCache.get(str);
        }
        if (entry != null) {
            callback.onResult(entry);
        } else {
            // On a miss, the lookup is queued as a RequestTask. A cache hit skips it, so a
            // repeated path costs no request while it stays cached.
            executor.execute(new RequestTask(this, str, callback, 4));
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
