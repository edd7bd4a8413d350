// Stand-in for androidx ActionBarContextView (compile-only; only ActionModeCloseListener names it,
// and nothing calls that).
package androidx.appcompat.widget;

public class ActionBarContextView {
    public Object f;

    public static void a(ActionBarContextView view) {
    }

    public static void b(ActionBarContextView view, int state) {
    }
}
