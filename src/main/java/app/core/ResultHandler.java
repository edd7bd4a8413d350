package app.core;

/** Receives the result of background work: a bitmap, a list, an entry, or null. */
public interface ResultHandler {
    Object onResult(Object value);
}
