package app.core;

import java.util.ArrayList;

/** The disc in a CD drive: id is the drive id, tracks holds CdTrack values. */
public final class PlaylistInfo {
    public final String id;
    public final String title;
    public final String mediaType;
    public final ArrayList tracks;

    public PlaylistInfo(String id, String title, String mediaType, ArrayList tracks) {
        this.id = id;
        this.title = title;
        this.mediaType = mediaType;
        this.tracks = tracks;
    }
}
