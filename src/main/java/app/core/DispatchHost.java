package app.core;

/** Placeholder: the host AlbumPageLoader kind 0 delivers to. */
public final class DispatchHost {
    public Receiver receiver;

    public interface Receiver {
        void deliver(int index, Object callback);
    }
}
