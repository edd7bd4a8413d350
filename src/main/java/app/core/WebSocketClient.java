package app.core;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The WebSocket link to the host. WsConnectTask owns the socket and reads; frames are sent one at
 * a time on sendExecutor. Every message is varint type, varint requestId (0 for pushes), body.
 */
public final class WebSocketClient {
    // MainActivityCallback kind 2: dispatch(message, offset of the 16 band levels)
    public final MainActivityCallback spectrumSink;
    // MainActivityCallback kind 3: onResult(HostEvent) for each player event
    public final MainActivityCallback eventSink;
    // MainActivityCallback kind 4: dispatch(Boolean connected, String host)
    public final MainActivityCallback connectionSink;
    public final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    // Bumped for each new connect; a WsConnectTask of an older number stops.
    public final AtomicInteger generation = new AtomicInteger();
    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicInteger requestIds = new AtomicInteger();
    public volatile Thread thread;
    public volatile Socket socket;
    // Null while not connected; TaskRunnable kind 12 then drops the frame.
    public volatile BufferedOutputStream outputStream;

    public WebSocketClient(MainActivityCallback spectrumSink, MainActivityCallback eventSink, MainActivityCallback connectionSink) {
        this.spectrumSink = spectrumSink;
        this.eventSink = eventSink;
        this.connectionSink = connectionSink;
    }

    /** Ids start at 1; 0 marks a push from the host. */
    public int nextRequestId() {
        return requestIds.incrementAndGet();
    }

    public void send(byte[] message) {
        sendExecutor.execute(new TaskRunnable(this, 12, message));
    }

    /** Masked client frame with FIN set. The reader thread also writes (pong, close), hence the lock. */
    public void writeFrame(OutputStream out, int opcode, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 14);
        frame.write(0x80 | opcode);
        int n = data.length;
        if (n < 126) {
            frame.write(0x80 | n);
        } else if (n < 65536) {
            frame.write(0x80 | 126);
            frame.write(n >> 8);
            frame.write(n);
        } else {
            frame.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                frame.write((int) ((long) n >> shift));
            }
        }
        byte[] mask = new byte[4];
        ThreadLocalRandom.current().nextBytes(mask);
        frame.write(mask, 0, 4);
        for (int i = 0; i < n; i++) {
            frame.write(data[i] ^ mask[i & 3]);
        }
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    /**
     * Stops the link: no reconnect until running is set again; the read loop ends with the socket.
     * Holds the lock WsConnectTask publishes under, so a socket just opening is not missed.
     */
    public synchronized void close() {
        running.set(false);
        outputStream = null;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        Thread t = thread;
        if (t != null) {
            // Wakes a task that waits to reconnect, so it sees it is no longer current.
            t.interrupt();
        }
    }

    /** One whole binary message from the host, routed by its type number. */
    public void onMessage(byte[] message) {
        try {
            PooledReader reader = new PooledReader(0, message);
            int type = (int) reader.readVarint();
            reader.readVarint();
            HostEvent event;
            switch (type) {
                case 16:
                    event = new FullStateEvent(reader.readRecord());
                    break;
                case 100:
                    event = new PlaybackEvent(reader.readHeader());
                    break;
                case 101:
                    event = new TrackEvent((int) reader.readVarint(), (int) reader.readVarint());
                    break;
                case 102:
                    event = new FormatEvent((int) reader.readVarint(), (int) reader.readVarint(), (int) reader.readVarint(), (int) reader.readVarint());
                    break;
                case 103:
                    event = new VolumeEvent(reader.readByte());
                    break;
                case 104:
                    event = new ModesDelta((int) reader.readVarint(), (int) reader.readVarint(), (int) reader.readVarint());
                    break;
                case 105:
                    event = new DacEvent(reader.readByte());
                    break;
                case 106:
                    event = new ScanEvent(reader.readBoolean() ? new ScanProgress((int) reader.readVarint(), (int) reader.readVarint(), (int) reader.readVarint()) : null);
                    break;
                case 107:
                    event = new QueueEvent(reader.readVarint(), (int) reader.readVarint());
                    break;
                case 108:
                    // Four header levels and two spare bytes come before the bands.
                    spectrumSink.dispatch(message, Integer.valueOf(reader.position + 6));
                    return;
                default:
                    // Replies to commands carry nothing the client uses.
                    return;
            }
            eventSink.onResult(event);
        } catch (Exception e) {
            // A malformed message is dropped; the link stays up.
            e.getMessage();
        }
    }
}
