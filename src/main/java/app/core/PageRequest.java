package app.core;

/** Compile-only shell: the request options PageLoadTask hands to PageLoader. */
public final class PageRequest {
}
