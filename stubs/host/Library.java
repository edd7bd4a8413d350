// Stand-in for the music-player host the app connects to; not the real host.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's library, read from a text file (see library.txt): albums with their tracks and
 * lyrics, the DAC list and the discs in the CD drives. The pool is every album in file order,
 * so pool index = position.
 */
public final class Library {
    /** lrc holds the LRC lines, empty when the track has no lyrics. */
    public record Track(String title, long durationMs, List<String> lrc) {
    }

    public record Album(String path, String title, String artist, int format, int sampleRate, int bitDepth, List<Track> tracks) {
        // DSF, DFF and SACD carry DSD.
        public boolean isDsd() {
            return format == 4 || format == 5 || format == 13;
        }
    }

    public record Dac(String name, int sampleRate, boolean dsd) {
    }

    /** A disc in a CD drive; its track numbers count from 1. */
    public record Disc(String title, String mediaType, List<Track> tracks) {
    }

    public final List<Album> albums = new ArrayList<>();
    public final List<Dac> dacs = new ArrayList<>();
    // The disc in each drive, by drive id.
    public final Map<String, Disc> discs = new HashMap<>();
    // Index of the DAC marked active in the file (0 when none is).
    public int activeDac;
    // Album paths marked favourite over HTTP.
    public final Set<String> favourites = Collections.synchronizedSet(new LinkedHashSet<>());

    public static Library load(Path file) throws IOException {
        Library lib = new Library();
        Track track = null;
        Disc disc = null;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).strip();
            String[] f = rest.split("\\s*\\|\\s*");
            switch (key) {
                case "album" -> lib.albums.add(new Album(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), new ArrayList<>()));
                case "track" -> {
                    track = new Track(f[0], Long.parseLong(f[1]), new ArrayList<>());
                    lib.albums.get(lib.albums.size() - 1).tracks().add(track);
                }
                // The lyrics line keeps its own '|' characters, so it is taken whole.
                case "lrc" -> track.lrc().add(rest);
                case "dac" -> {
                    if (f[3].equals("1")) {
                        lib.activeDac = lib.dacs.size();
                    }
                    lib.dacs.add(new Dac(f[0], Integer.parseInt(f[1]), f[2].equals("1")));
                }
                case "cd" -> {
                    disc = new Disc(f[1], f[2], new ArrayList<>());
                    lib.discs.put(f[0], disc);
                }
                case "cdtrack" -> disc.tracks().add(new Track(f[0], Long.parseLong(f[1]), List.of()));
                default -> throw new IOException("Unknown line in " + file + ": " + raw);
            }
        }
        return lib;
    }

    /** AlbumEntry in PooledReader.readMetadata order; index is the pool index. */
    public void writeEntry(ByteArrayOutputStream out, int index) {
        Album a = albums.get(index);
        Wire.varint(out, index);
        Wire.string(out, a.path());
        Wire.string(out, a.title());
        Wire.string(out, a.artist());
        // Every album has a cover (the cover requests themselves get 404).
        Wire.u8(out, 1);
        Wire.u8(out, 0);
        Wire.varint(out, a.tracks().size());
        for (Track t : a.tracks()) {
            Wire.string(out, t.title());
        }
        Wire.varint(out, a.tracks().size());
        for (Track t : a.tracks()) {
            Wire.varint(out, t.durationMs());
        }
        Wire.varint(out, 0);
        Wire.u8(out, a.isDsd() ? 1 : 0);
        Wire.varint(out, a.format());
        Wire.varint(out, a.sampleRate());
        Wire.varint(out, a.bitDepth());
        Wire.varint(out, 0);
    }

    /** Pool body: varint revision, varint count, count x AlbumEntry. */
    public byte[] poolBody(long revision) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.varint(out, revision);
        Wire.varint(out, albums.size());
        for (int i = 0; i < albums.size(); i++) {
            writeEntry(out, i);
        }
        return out.toByteArray();
    }

    /** Page body: varint offset, varint total, varint count, count x AlbumEntry, in the asked order. */
    public byte[] pageBody(int offset, int limit, String sort, boolean desc) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            order.add(i);
        }
        Comparator<Integer> by = "path".equals(sort)
                ? (x, y) -> Arrays.compareUnsigned(albums.get(x).path().getBytes(StandardCharsets.UTF_8), albums.get(y).path().getBytes(StandardCharsets.UTF_8))
                : Comparator.comparing((Integer x) -> albums.get(x).title(), String.CASE_INSENSITIVE_ORDER);
        order.sort(desc ? by.reversed() : by);
        int from = Math.max(0, Math.min(offset, order.size()));
        int to = Math.max(from, Math.min(order.size(), from + Math.max(0, limit)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.varint(out, from);
        Wire.varint(out, order.size());
        Wire.varint(out, to - from);
        for (int i = from; i < to; i++) {
            writeEntry(out, order.get(i));
        }
        return out.toByteArray();
    }

    /** The DAC list payload: varint n, n x (string name, varint sampleRate, u8 dsd, u8 active). */
    public byte[] dacPayload(int active) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.varint(out, dacs.size());
        for (int i = 0; i < dacs.size(); i++) {
            Dac d = dacs.get(i);
            Wire.string(out, d.name());
            Wire.varint(out, d.sampleRate());
            Wire.u8(out, d.dsd() ? 1 : 0);
            Wire.u8(out, i == active ? 1 : 0);
        }
        return out.toByteArray();
    }

    /** The disc in that drive as {"data":{"title","media_type","tracks":[{"index","title","duration"}]}}; null when none. */
    public byte[] discJson(String drive) {
        Disc d = discs.get(drive);
        if (d == null) {
            return null;
        }
        StringBuilder s = new StringBuilder("{\"data\":{\"title\":").append(json(d.title()))
                .append(",\"media_type\":").append(json(d.mediaType())).append(",\"tracks\":[");
        for (int i = 0; i < d.tracks().size(); i++) {
            Track t = d.tracks().get(i);
            s.append(i == 0 ? "{" : ",{").append("\"index\":").append(i + 1).append(",\"title\":").append(json(t.title()))
                    .append(",\"duration\":").append(t.durationMs()).append('}');
        }
        return s.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A JSON string: quotes and backslashes escaped. */
    private static String json(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public int indexOfPath(String path) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).path().equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
