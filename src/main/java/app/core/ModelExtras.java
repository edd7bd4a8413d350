package app.core;

/** Creation extras handed to ModelProvider; none are used. */
public final class ModelExtras {
}
