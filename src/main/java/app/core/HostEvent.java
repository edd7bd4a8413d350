package app.core;

/** A player event pushed by the host; TaskRunnable kind 4 applies each kind to the state. */
public abstract class HostEvent {
}
