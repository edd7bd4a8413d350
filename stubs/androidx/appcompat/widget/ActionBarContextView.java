// Stand-in for androidx ActionBarContextView (compile-only; only ActionModeCloseListener names it,
// and nothing calls that).
package androidx.appcompat.widget;

public class ActionBarContextView {
    public Object visibilityAnim;

    public static void setVisibleSuper(ActionBarContextView view) {
    }

    public static void setVisibilitySuper(ActionBarContextView view, int visibility) {
    }
}
