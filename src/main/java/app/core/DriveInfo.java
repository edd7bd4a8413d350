package app.core;

/** A CD drive on the host. */
public final class DriveInfo {
    public final String id;
    public final String name;

    public DriveInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
