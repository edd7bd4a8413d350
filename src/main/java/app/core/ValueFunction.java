package app.core;

/** A one-argument callback that gives a result. */
public interface ValueFunction {
    Object apply(Object value);
}
