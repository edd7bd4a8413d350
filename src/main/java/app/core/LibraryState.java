package app.core;

/** The last library source (ListSource ordinal), page and album key, kept by ModelProvider. */
public final class LibraryState {
    public int sourceOrdinal;
    public int page;
    public String focusKey;
}
