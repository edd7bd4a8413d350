/*
 * ValueAdapter for SpecialView values: measureValue casts its argument to SpecialView, so any
 * other type throws ClassCastException, and returns SpecialView.measure of it.
 */
package app.core;

public final class InputFilterAdapter extends ValueAdapter {
    @Override
    public final float measureValue(Object value) {
        return SpecialView.measure((SpecialView) value);
    }

    @Override
    public final void bindValue(Object target, float value) {
        SpecialView view = (SpecialView) target;
        throw null;
    }
}
