package app.core;

import java.util.HashMap;

/** Models of one activity by class name; lives as long as the activity. */
public final class ViewModelStore {
    public final HashMap<String, Object> map = new HashMap<>();
}
