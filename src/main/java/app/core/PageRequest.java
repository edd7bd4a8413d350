package app.core;

/** Placeholder: the request options PageLoadTask hands to PageLoader. */
public final class PageRequest {
}
