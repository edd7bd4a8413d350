package app.core;

/** Compile-only shell: what a UriRequestBuilder builds. */
public final class UriRequest {
}
