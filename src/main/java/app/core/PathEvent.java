package app.core;

/** Placeholder: a node of a doubly linked list. */
public final class PathEvent {
    public PathEvent next;
    public PathEvent previous;
}
