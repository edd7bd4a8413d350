/*
 * Listens for an action provider's visibility changes. While menuItemHolder is set, each change
 * marks the menu behind its target as having stale visible items and calls onItemsChanged(true).
 * While it is null, changes are ignored.
 */
package app.core;

import android.view.ActionProvider;

public final class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    public ContentRequest menuItemHolder;
    public final ActionProvider provider;

    public ActionProviderVisibilityListener(final WrappedMenuItem wrapper, final ActionProvider actionProvider) {
        this.provider = actionProvider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(final boolean isVisible) {
        final ContentRequest contentRequest = this.menuItemHolder;
        if (contentRequest != null) {
            final MenuBuilder menuBuilder = ((MenuEntry) contentRequest.target).menu;
            menuBuilder.visibleItemsStale = true;
            menuBuilder.onItemsChanged(true);
        }
    }
}
