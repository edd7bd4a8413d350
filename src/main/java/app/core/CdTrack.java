package app.core;

/** One track of a CD; duration in milliseconds. */
public final class CdTrack {
    public final int index;
    public final String title;
    public final long duration;

    public CdTrack(int index, String title, long duration) {
        this.index = index;
        this.title = title;
        this.duration = duration;
    }
}
