package app.core;

/** Thrown where a switch meets a mode or kind it does not know. */
public final class UnknownModeException extends RuntimeException {
    public UnknownModeException() {
    }

    public UnknownModeException(String message, Throwable cause) {
        super(message, cause);
    }
}
