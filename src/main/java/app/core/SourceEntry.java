package app.core;

/** A library source (NAS mount or USB partition): its shown label and its mount path. */
public final class SourceEntry {
    public final String label;
    public final String path;

    public SourceEntry(String label, String path) {
        this.label = label;
        this.path = path;
    }
}
