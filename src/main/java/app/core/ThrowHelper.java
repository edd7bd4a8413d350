/*
 * Gathers static helpers that each throw one exception type with a message built by concatenating
 * their arguments. Callers such as PooledReader invoke them wherever a failure is needed. None of
 * them returns normally. apply, the ValueFunction method, only checks that its argument is a
 * non-null Boolean and returns Unit.
 */
package app.core;

import kotlin.Unit;

public final class ThrowHelper implements ValueFunction {
    @Override
    public Object apply(Object value) {
        ((Boolean) value).getClass();
        return Unit.INSTANCE;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIndexOutOfRange(int i) {
        // The message describes a range, but the type thrown is IllegalArgumentException.
        throw new IllegalArgumentException(("Expected index to be within 0..size()-1, but was " + i).toString());
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        // Starting with an empty string forces string concatenation, so null parts appear as the
        // text "null".
        throw new IllegalStateException("" + first + second + third, cause);
    }

    public static void throwFragmentInstantiation(Object first, Object second, Throwable cause) {
        throw new UnknownModeException("Unable to instantiate fragment " + first + second, cause);
    }

    public static void throwIllegalArgumentWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWithValue(String message, int value) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwIndexOutOfBoundsDetail(String message, int index, Object detail, int size) {
        // The parts are joined with no separators, so callers must include their own spacing in
        // detail.
        throw new IndexOutOfBoundsException(message + index + detail + size);
    }

    public static void throwRuntimeWithCause(String message, Object value, Throwable cause) {
        throw new RuntimeException(message + value, cause);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwUninitialized(String name) {
        // The message has the same form Kotlin uses for a lateinit property read before it is set.
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
