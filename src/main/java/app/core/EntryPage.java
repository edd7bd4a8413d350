package app.core;

import java.util.List;

/** One page of the album list: where it starts, how many albums there are in all, and its AlbumItems. */
public final class EntryPage {
    public final int offset;
    public final int total;
    public final List entries;

    public EntryPage(int offset, int total, List entries) {
        this.offset = offset;
        this.total = total;
        this.entries = entries;
    }
}
