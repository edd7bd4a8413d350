// Stand-in for the music-player host the app connects to; not the real host.
package host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music-player host on 127.0.0.1: HTTP requests and a WebSocket on one port (PROTOCOL.md).
 * Client frames change {@link #state}; every change is pushed to all WebSocket connections.
 * Usage: {@code java -cp CLASSES host.HostServer [port (0 = free)] [library file]}.
 */
public final class HostServer implements AutoCloseable {
    public static final String DEFAULT_LIBRARY = "stubs/host/library.txt";
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public final Library library;
    // Lock it to read several fields at once; the server changes it only under this lock.
    public final PlayerState state;
    // Message types of every client frame, and "METHOD target" of every HTTP request, in order.
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    // Fixed seed: shuffle picks the same sequence on every run.
    private final Random shuffleRandom = new Random(7);
    private volatile boolean closed;

    private HostServer(Library library, int port) throws IOException {
        this.library = library;
        this.state = new PlayerState(library);
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "host-accept");
        daemon(this::tickLoop, "host-ticker");
    }

    public static HostServer start(int port) throws IOException {
        return start(port, DEFAULT_LIBRARY);
    }

    public static HostServer start(int port, String libraryFile) throws IOException {
        return new HostServer(Library.load(Path.of(libraryFile)), port);
    }

    public static void main(String[] args) throws Exception {
        HostServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DEFAULT_LIBRARY);
        System.out.println("host listening on 127.0.0.1:" + s.port());
        while (!s.closed) {
            Thread.sleep(200);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public int connectionCount() {
        return conns.size();
    }

    @Override
    public void close() {
        closed = true;
        quietly(server);
        dropConnections();
    }

    /** Closes every WebSocket; the server keeps listening, so clients can reconnect. */
    public void dropConnections() {
        for (Conn c : conns) {
            c.close();
        }
    }

    /**
     * Pushes scan progress (106) for done = 0..total-1, one every stepMs, then a "no scan" frame.
     * A finished library scan (kind 1) raises the queue revision and pushes it (107).
     */
    public void startScan(int kind, int total, long stepMs) {
        daemon(() -> {
            try {
                for (int done = 0; done < total && !closed; done++) {
                    synchronized (state) {
                        state.scanKind = kind;
                        state.scanDone = done;
                        state.scanTotal = total;
                        push(PlayerState.SCAN);
                    }
                    Thread.sleep(stepMs);
                }
            } catch (InterruptedException e) {
                // Ends the scan early.
            }
            synchronized (state) {
                state.scanKind = state.scanDone = state.scanTotal = 0;
                if (kind == 1) {
                    state.queueRevision++;
                    push(PlayerState.SCAN, PlayerState.QUEUE);
                } else {
                    push(PlayerState.SCAN);
                }
            }
        }, "host-scan");
    }

    private static void quietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void push(int... types) {
        for (int type : types) {
            broadcast(state.push(type));
        }
    }

    private void broadcast(byte[] message) {
        for (Conn c : conns) {
            c.send(message);
        }
    }

    // ---- player ----

    /** Every 50 ms while playing: advance the position, push spectrum; every 500 ms the position. */
    private void tickLoop() {
        long last = System.nanoTime();
        for (int tick = 1; !closed; tick++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            long elapsedMs = (now - last) / 1_000_000;
            last += elapsedMs * 1_000_000;
            synchronized (state) {
                if (!state.playing) {
                    continue;
                }
                state.positionMs += elapsedMs;
                if (state.positionMs >= state.durationMs()) {
                    advance(0);
                }
                push(PlayerState.SPECTRUM);
                if (tick % 10 == 0) {
                    push(PlayerState.POSITION);
                }
            }
        }
    }

    /**
     * Next (+1) or previous (-1) track, crossing into the neighbouring album; 0 when the track
     * ended, where the loop mode decides (1 repeats it, 2 stays in the album, 0 stops after the
     * last album, 3 starts over).
     */
    private void advance(int step) {
        int count = library.albums.size();
        int album = state.albumIndex, track = state.trackIndex + (step == 0 ? 1 : step);
        if (step == 0 && state.loopMode == 1) {
            track = state.trackIndex;
        } else if (state.shuffle != 0) {
            album = shuffleRandom.nextInt(count);
            track = shuffleRandom.nextInt(Math.max(1, library.albums.get(album).tracks().size()));
        } else if (track >= state.album().tracks().size()) {
            track = 0;
            if (step != 0 || state.loopMode != 2) {
                album = (album + 1) % count;
                state.playing &= album != 0 || step != 0 || state.loopMode == 3;
            }
        } else if (track < 0) {
            album = (album + count - 1) % count;
            track = Math.max(0, library.albums.get(album).tracks().size() - 1);
        }
        select(album, track);
    }

    private void select(int album, int track) {
        state.albumIndex = album;
        state.trackIndex = track;
        state.positionMs = 0;
        push(PlayerState.TRACK, PlayerState.FORMAT, PlayerState.POSITION);
    }

    private void play(int album, int track) {
        if (album < 0 || album >= library.albums.size()) {
            return;
        }
        int tracks = library.albums.get(album).tracks().size();
        state.playing = true;
        select(album, track >= 0 && track < tracks ? track : 0);
    }

    private void setPlaying(boolean playing) {
        state.playing = playing && !library.albums.isEmpty();
        push(PlayerState.POSITION);
    }

    /** One client frame: varint type, varint requestId, body. */
    private void onMessage(Conn c, byte[] message) {
        Wire r = new Wire(message);
        int type = (int) r.varint();
        long id = r.varint();
        received.add(type);
        synchronized (state) {
            // Types this host does not know are ignored.
            switch (type) {
                case 0 -> setPlaying(true);
                case 1 -> setPlaying(false);
                case 2 -> setPlaying(!state.playing);
                case 4, 5 -> {
                    if (!library.albums.isEmpty()) {
                        advance(type == 4 ? 1 : -1);
                    }
                }
                case 9 -> {
                    // One raw signed byte. Bit-Perfect locks the volume; the push corrects the client.
                    int step = (byte) r.u8();
                    if (state.playMode == 1) {
                        state.volume = Math.max(0, Math.min(100, state.volume + step));
                    }
                    push(PlayerState.VOLUME);
                }
                case 10 -> play((int) r.varint(), (int) r.varint());
                case 12 -> {
                    String path = new String(r.take((int) r.varint()), StandardCharsets.UTF_8);
                    play(library.indexOfPath(path), (int) r.varint());
                }
                case 13, 14, 15 -> {
                    int value = (int) r.varint();
                    if (type == 13) {
                        state.playMode = value == 1 ? 1 : 0;
                    } else if (type == 14) {
                        state.loopMode = Math.max(0, Math.min(3, value));
                    } else {
                        state.shuffle = value != 0 ? 1 : 0;
                    }
                    push(PlayerState.MODES);
                }
                case 16 -> c.send(state.fullState(id));
                case 23 -> {
                    int sub = (int) r.varint();
                    byte[] blob = r.take((int) r.varint());
                    if (sub == 3 && blob.length == 16) {
                        // The blob marks the option it sets with a 1 just before the value:
                        // byte 3 for full-bit expansion (value at 4), byte 4 for the RAM cache (value at 5).
                        if (blob[3] == 1) {
                            state.fullBit = blob[4] != 0;
                        } else if (blob[4] == 1) {
                            state.ramCache = blob[5] != 0;
                        }
                        broadcast(state.fullState(0));
                    } else if (sub == 51) {
                        state.shutDown = true;
                        state.playing = false;
                        close();
                    }
                }
            }
        }
    }

    // ---- HTTP ----

    private record Reply(int code, String type, byte[] body) {
        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply http(String method, String target, byte[] body) {
        requests.add(method + " " + target);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        // Every path is hidden, so only the root answers; "/{n}" (covers) and the rest are 404.
        if (!path.equals("/")) {
            return Reply.notFound();
        }
        synchronized (state) {
            if (method.equals("GET")) {
                if (query.isEmpty()) {
                    return new Reply(200, "application/octet-stream", library.poolBody(state.queueRevision));
                }
                if (query.containsKey("offset")) {
                    return new Reply(200, "application/octet-stream", library.pageBody(Integer.parseInt(query.get("offset")),
                            Integer.parseInt(query.getOrDefault("limit", "40")), query.get("sort"), "true".equals(query.get("desc"))));
                }
                if (query.containsKey("dir") && query.containsKey("track")) {
                    int album = library.indexOfPath(query.get("dir"));
                    int track = Integer.parseInt(query.get("track"));
                    if (album < 0 || track < 0 || track >= library.albums.get(album).tracks().size()) {
                        return Reply.notFound();
                    }
                    List<String> lrc = library.albums.get(album).tracks().get(track).lrc();
                    return lrc.isEmpty() ? Reply.notFound()
                            : new Reply(200, "text/plain; charset=utf-8", (String.join("\n", lrc) + "\n").getBytes(StandardCharsets.UTF_8));
                }
                if (query.containsKey("drive")) {
                    byte[] disc = library.discJson(query.get("drive"));
                    return disc == null ? Reply.notFound() : new Reply(200, "application/json; charset=utf-8", disc);
                }
                return Reply.notFound();
            }
            if (method.equals("POST")) {
                if (query.containsKey("drive") && query.containsKey("track")) {
                    Library.Disc disc = library.discs.get(query.get("drive"));
                    int track = Integer.parseInt(query.get("track"));
                    if (disc == null || track < 1 || track > disc.tracks().size()) {
                        return Reply.notFound();
                    }
                    setPlaying(true);
                    return new Reply(200, "text/plain", new byte[0]);
                }
                if (query.containsKey("dir") && query.containsKey("add")) {
                    String dir = query.get("dir");
                    if (library.indexOfPath(dir) < 0) {
                        return Reply.notFound();
                    }
                    if (query.get("add").equals("1")) {
                        library.favourites.add(dir);
                    } else {
                        library.favourites.remove(dir);
                    }
                    return new Reply(200, "text/plain", new byte[0]);
                }
                if (query.isEmpty()) {
                    return command(body);
                }
            }
        }
        return new Reply(400, "text/plain", new byte[0]);
    }

    /** HTTP command body = reply layout: varint type, varint id, varint len, payload. */
    private Reply command(byte[] body) {
        Wire r = new Wire(body);
        int type = (int) r.varint();
        long id = r.varint();
        Wire payload = new Wire(r.take((int) r.varint()));
        byte[] reply;
        if (type == 5) {
            reply = library.dacPayload(state.dacIndex);
        } else if (type == 6) {
            long index = payload.varint();
            if (index < 0 || index >= library.dacs.size()) {
                return Reply.notFound();
            }
            state.dacIndex = (int) index;
            push(PlayerState.DAC, PlayerState.FORMAT);
            reply = new byte[0];
        } else {
            return new Reply(400, "text/plain", new byte[0]);
        }
        ByteArrayOutputStream out = Wire.message(type, id);
        Wire.varint(out, reply.length);
        out.write(reply, 0, reply.length);
        return new Reply(200, "application/octet-stream", out.toByteArray());
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- sockets ----

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s), "host-conn");
            } catch (IOException e) {
                // The server socket was closed.
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            OutputStream out = socket.getOutputStream();
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + GUID).getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Conn c = new Conn(socket, out);
                synchronized (state) {
                    conns.add(c);
                    c.send(state.fullState(0));
                }
                try {
                    c.readLoop(new DataInputStream(in));
                } finally {
                    c.close();
                }
                return;
            }
            byte[] body = new DataInputStream(in).readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Reply reply;
            try {
                reply = http(requestLine[0], requestLine.length > 1 ? requestLine[1] : "/", body);
            } catch (RuntimeException e) {
                reply = new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            out.write(("HTTP/1.1 " + reply.code() + (reply.code() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type()
                    + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body());
            out.flush();
        } catch (Exception e) {
            // A dropped or malformed connection ends only itself.
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** One WebSocket: client frames are masked, ours are not. */
    private final class Conn {
        final Socket socket;
        final OutputStream out;

        Conn(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void readLoop(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 127;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 128) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i & 3];
                }
                int opcode = b0 & 15;
                if (opcode == 8) {
                    frame(8, data);
                    return;
                } else if (opcode == 9) {
                    frame(10, data);
                } else if (opcode == 0 || opcode == 2) {
                    message.write(data);
                    // A FIN frame ends the message; text (1) and pong (10) are ignored.
                    if ((b0 & 128) != 0) {
                        onMessage(this, message.toByteArray());
                        message.reset();
                    }
                }
            }
        }

        void send(byte[] message) {
            try {
                frame(2, message);
            } catch (IOException e) {
                close();
            }
        }

        void frame(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            int n = data.length;
            f.write(0x80 | opcode);
            // Lengths from 126 on follow as 2 or 8 big-endian bytes.
            f.write(n < 126 ? n : n < 65536 ? 126 : 127);
            for (int shift = n < 126 ? -8 : n < 65536 ? 8 : 56; shift >= 0; shift -= 8) {
                f.write((int) ((long) n >> shift));
            }
            f.write(data, 0, data.length);
            synchronized (this) {
                out.write(f.toByteArray());
                out.flush();
            }
        }

        void close() {
            conns.remove(this);
            quietly(socket);
        }
    }
}
