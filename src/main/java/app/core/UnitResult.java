package app.core;

/** The result of a callback that gives nothing back. */
public final class UnitResult {
    public static final UnitResult instance = new UnitResult();

    private UnitResult() {
    }
}
