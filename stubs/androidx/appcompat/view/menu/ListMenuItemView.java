// Stand-in for androidx ListMenuItemView (compile-only; only MenuAdapter names it, and nothing calls
// that). An interface, because MenuAdapter casts a View to it.
package androidx.appcompat.view.menu;

public interface ListMenuItemView {
    void setGroupDividerEnabled(boolean enabled);

    void setForceShowIcon(boolean forceShow);
}
