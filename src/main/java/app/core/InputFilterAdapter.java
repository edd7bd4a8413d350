package app.core;

import app.core.cj;

public final class InputFilterAdapter extends ValueAdapter {
    @Override
    public final float measureValue(Object value) {
        return SpecialView.measure((SpecialView) value);
    }

    @Override
    public final void bindValue(cj target, float value) {
        SpecialView view = (SpecialView) (Object) target;
        throw null;
    }
}
