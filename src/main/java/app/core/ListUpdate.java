package app.core;

import android.view.View;
import android.widget.Button;

import com.prilavex.tv.MainActivity;

import java.util.List;

/**
 * Puts a list from the host into MainActivity on the UI thread. Selector 0 takes the external
 * sources, 1 the NAS mounts and 3 the CD drives, each showing its tab only when it has entries;
 * 2 refreshes the DAC entries and 4 also opens the DAC dialog with one button per entry.
 */
public final class ListUpdate implements Runnable, View.OnClickListener {
    public final MainActivity activity;
    public final List list;
    public final int selector;

    public ListUpdate(MainActivity activity, List list, int selector) {
        this.activity = activity;
        this.list = list != null ? list : EmptyLists.INSTANCE;
        this.selector = selector;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        boolean wasEmpty;
        switch (selector) {
            case 0:
                wasEmpty = a.extAlbums.isEmpty();
                a.extAlbums = list;
                a.tabExt.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                redraw(ListSource.EXT, wasEmpty);
                return;
            case 1:
                wasEmpty = a.nasAlbums.isEmpty();
                a.nasAlbums = list;
                a.tabNas.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                redraw(ListSource.NAS, wasEmpty);
                return;
            case 2:
                a.dacResults = list;
                a.updateDacLabel();
                return;
            case 3:
                wasEmpty = a.cdAlbums.isEmpty();
                a.cdAlbums = list;
                a.tabCd.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                redraw(ListSource.CD, wasEmpty);
                return;
            default:
                a.dacResults = list;
                a.updateDacLabel();
                if (list.isEmpty()) {
                    a.showCornerToast(2000L, UiStrings.translate("dac_switch_failed"));
                    return;
                }
                if (list.size() == 1) {
                    a.showCornerToast(2000L, UiStrings.translate("dac_only_one"));
                    return;
                }
                a.dacListContainer.removeAllViews();
                View focus = null;
                for (Object item : list) {
                    DacInfo entry = (DacInfo) item;
                    Button button = new Button(a);
                    String name = MainActivity.formatDacName(entry);
                    button.setText(entry.active ? name + "  · " + UiStrings.translate("dac_active_tag") : name);
                    button.setFocusable(true);
                    button.setTag(entry);
                    button.setOnClickListener(this);
                    a.dacListContainer.addView(button);
                    if (focus == null || entry.active) {
                        focus = button;
                    }
                }
                a.dacDialogOverlay.setVisibility(View.VISIBLE);
                a.cancelAutoSaver();
                focus.post(new OverlayShowTask(focus, 3));
        }
    }

    /**
     * While a source list was still empty, showLibrary could only show the loading text for that
     * source, so the page is drawn again now that the list is here.
     */
    private void redraw(ListSource source, boolean wasEmpty) {
        MainActivity a = activity;
        if (!wasEmpty || a.currentScreen != ViewMode.LIBRARY || a.libraryMode != source || a.trackDetailPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        if (list.isEmpty() && source != ListSource.CD) {
            a.showEmptyState(UiStrings.translate("empty_list"), false);
        } else {
            a.showLibrary(source, a.libraryPage, false, a.pendingAlbumTitle);
        }
    }

    /** A DAC button of the dialog: close the dialog and ask the host to switch to that entry. */
    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        a.hideDacDialog(false);
        RemoteFileClient repo = a.albumRepository;
        repo.executor.execute(new RequestTask(view.getTag(), repo, a, 8));
    }
}
