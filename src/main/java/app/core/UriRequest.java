package app.core;

/** Placeholder: what a UriRequestBuilder builds. */
public final class UriRequest {
}
