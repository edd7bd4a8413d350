/*
 * Scroll listener for a DropDownPopup's list. When the user starts a touch scroll and the popup's
 * input method mode is not 2, it runs the popup's resize task immediately.
 */
package app.core;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class ScrollStateListener implements AbsListView.OnScrollListener {
    public final DropDownPopup host;

    public ScrollStateListener(DropDownPopup host) {
        this.host = host;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        DropDownPopup popupHost = host;
        PopupResizeTask resizeTask = popupHost.resizeTask;
        PopupWindow popup = popupHost.popup;
        // 1 = SCROLL_STATE_TOUCH_SCROLL, 2 = INPUT_METHOD_NOT_NEEDED
        if (scrollState == 1 && popup.getInputMethodMode() != 2) {
            // A popup with no content view is left untouched.
            if (popup.getContentView() == null) {
                return;
            }

            // Pending posts of the resize task are removed before it runs directly, so the handler
            // does not run it again afterwards.
            popupHost.handler.removeCallbacks(resizeTask);
            resizeTask.run();
        }
    }
}
