package app.core;

/** Marks the constructor that fills in default arguments; only ever passed as null. */
public final class ConstructorDefaultsMarker {
}
