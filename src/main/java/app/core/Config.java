/*
 * Each field wraps its own index, 4 through 16 in declaration order, in a HandshakeHeaders.Value,
 * so request code names a host path through one shared constant instead of passing raw indices;
 * turning an index into path text is left to that class.
 */
package app.core;

/** Hidden host paths, appended to RemoteFileClient.baseUrl; each is looked up once, when first read. */
public final class Config {
    /**
     * Being static finals, every reader shares one instance per path and with it a single lookup,
     * not one per reader.
     */
    public static final HandshakeHeaders.Value coverPath = new HandshakeHeaders.Value(4);
    public static final HandshakeHeaders.Value entriesPath = new HandshakeHeaders.Value(5);
    // NAS mounts (JSON); not the album pages of HandshakeHeaders.listPath.
    public static final HandshakeHeaders.Value listPath = new HandshakeHeaders.Value(6);
    public static final HandshakeHeaders.Value sourcesPath = new HandshakeHeaders.Value(7);
    public static final HandshakeHeaders.Value usbSnapshotPath = new HandshakeHeaders.Value(8);
    public static final HandshakeHeaders.Value drivesPath = new HandshakeHeaders.Value(9);
    public static final HandshakeHeaders.Value itemsPath = new HandshakeHeaders.Value(10);
    public static final HandshakeHeaders.Value poolPath = new HandshakeHeaders.Value(11);
    public static final HandshakeHeaders.Value commandPath = new HandshakeHeaders.Value(12);
    public static final HandshakeHeaders.Value lyricsPath = new HandshakeHeaders.Value(13);
    public static final HandshakeHeaders.Value cdInfoPath = new HandshakeHeaders.Value(14);
    public static final HandshakeHeaders.Value cdPlayPath = new HandshakeHeaders.Value(15);
    public static final HandshakeHeaders.Value favoritesPath = new HandshakeHeaders.Value(16);
}
