package app.core;

/** Placeholder: yields the int key for each position of a route. */
public interface KeyProvider {
    int keyAt(int position);
}
