package app.core;

import java.util.List;

/** The host's play pool: its revision and its albums (AlbumItem). */
public final class PoolState {
    public final long revision;
    public final List albums;

    public PoolState(long revision, List albums) {
        this.revision = revision;
        this.albums = albums;
    }
}
