package app.core;

/** An album found by path on the host, kept in RemoteFileClient.entryCache. */
public final class RemoteEntry {
    public final String path;
    public final String title;
    public final String artist;

    public RemoteEntry(String path, String title, String artist) {
        this.path = path;
        this.title = title;
        this.artist = artist;
    }
}
