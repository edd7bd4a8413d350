/*
 * Abstract subclass of ValueConverter that declares no members of its own.
 */
package app.core;

public abstract class TaskBase extends ValueConverter {
}
