/*
 * TaskCallback implementation whose class body declares no members of its own.
 */
package app.core;

public final class NoOpCallback implements TaskCallback {
}
