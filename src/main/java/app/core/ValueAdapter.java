package app.core;

/** Placeholder: measures a value and binds it to a target. */
public abstract class ValueAdapter {
    public abstract float measureValue(Object value);

    public abstract void bindValue(Object target, float value);
}
