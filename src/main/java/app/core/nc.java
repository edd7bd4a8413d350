package app.core;

/** Compile-only shell: the request options PageLoadTask hands to PageLoader (name kept as imported). */
public final class nc {
}
