package app.core;

import java.util.List;
import java.util.Objects;

/** One album as the host sends it; fields in PooledReader.readMetadata order. */
public final class AlbumItem {
    public final int index;
    public final String path;
    public final String title;
    public final String artist;
    // True when the host has a cover for the album.
    public final boolean available;
    public final boolean flag5;
    public final List tracks;
    // Track lengths in milliseconds, in track order.
    public final List durations;
    public final long coverVersion;
    public final boolean isDsd;
    public final int format;
    public final int sampleRate;
    public final int bitDepth;
    public final long value13;
    // Cover version as the URL's v= text; empty when the host gave none (0).
    public final String version;

    public AlbumItem(int index, String path, String title, String artist, boolean available, boolean flag5, List tracks, List durations, long coverVersion, boolean isDsd, int format, int sampleRate, int bitDepth, long value13) {
        this.index = index;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.available = available;
        this.flag5 = flag5;
        this.tracks = tracks;
        this.durations = durations;
        this.coverVersion = coverVersion;
        this.isDsd = isDsd;
        this.format = format;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.value13 = value13;
        this.version = coverVersion == 0 ? "" : String.valueOf(coverVersion);
    }

    /** Value equality: the list diff and the pool-change check compare albums by content. */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlbumItem)) {
            return false;
        }
        AlbumItem o = (AlbumItem) obj;
        return index == o.index && path.equals(o.path) && title.equals(o.title) && artist.equals(o.artist)
                && available == o.available && flag5 == o.flag5 && tracks.equals(o.tracks) && durations.equals(o.durations)
                && coverVersion == o.coverVersion && isDsd == o.isDsd && format == o.format && sampleRate == o.sampleRate
                && bitDepth == o.bitDepth && value13 == o.value13;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(index, path, title, artist, available, flag5, tracks, durations, coverVersion, isDsd, format, sampleRate, bitDepth, value13);
    }
}
