/*
 * Delivers finished background results to the activity, handling three album-list kinds and one
 * DAC-switch outcome in a single Runnable chosen by kind. The boolean field has two roles: it is
 * the scroll-to-top flag for list results and the success flag for the DAC result. Each branch
 * returns early if the activity is finishing or destroyed, so results that arrive after the screen
 * closes are dropped. The NAS and EXT branches store and show a list only while their source is
 * still selected; the favorites branch always stores its list. The DAC branch shows a toast, and
 * on success it also requests fresh state and queues a repository task.
 */
package app.core;

import android.view.View;

import com.prilavex.tv.MainActivity;

import java.util.List;

/** Posts results of background work back to {@link MainActivity}; {@code kind} selects the action. */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object payload;
    /**
     * Set from scrollTop by the list constructor and from the switch result by the DAC
     * constructor.
     */
    public final boolean success;

    /**
     * Always kind 3, so run() takes the default branch, which expects a DacInfo payload.
     */
    public ActivityTask(MainActivity activity, boolean success, DacInfo entry) {
        this.kind = 3; this.activity = activity; this.success = success;this.payload = entry; }
    /**
     * kind 0, 1 and 2 select the NAS, favorites and EXT list branches; any other value reaches the
     * default branch, which casts payload to DacInfo.
     */
    public ActivityTask(MainActivity activity, List albums, boolean scrollTop, int kind) {
        this.kind = kind; this.activity = activity; this.payload = albums; this.success = scrollTop; }

    @SuppressWarnings("unchecked")
    @Override public final void run() {
        switch (kind) {
            case 0: {
                MainActivity a = activity;
                List albums = (List) payload;
                boolean scrollTop = success;
                if (a.isFinishing() || a.isDestroyed()) return;
                // The user may have changed source while the list loaded, so the result is
                // discarded and nasAlbumsShown keeps its earlier list.
                if (a.libraryMode != ListSource.NAS) return;
                a.nasAlbumsShown = albums;
                a.showAlbumPage(albums, false, scrollTop);
                // An empty list is still shown as a page, and the empty-state message is then
                // added on top of it.
                if (albums.isEmpty()) {
                    a.showEmptyState(UiStrings.translate("empty_list"), true);
                }
                return; // <- prevents fall-through
            }
            case 1: {
                MainActivity a = activity;
                List albums = (List) payload;
                boolean scrollTop = success;
                if (a.isFinishing() || a.isDestroyed()) return;
                // The field is updated whatever mode is on screen; only the page redraw depends on
                // the favorites mode being active.
                a.favoritesAlbums = albums;
                if (a.libraryMode == ListSource.FAVORITES) {
                    a.showAlbumPage(albums, false, scrollTop);
                }
                return;
            }
            case 2: {
                MainActivity a = activity;
                List albums = (List) payload;
                boolean scrollTop = success;
                if (a.isFinishing() || a.isDestroyed()) return;
                if (a.libraryMode != ListSource.EXT) return;
                a.extAlbumsShown = albums;
                a.showAlbumPage(albums, false, scrollTop);
                if (albums.isEmpty()) {
                    a.showEmptyState(UiStrings.translate("empty_list"), true);
                }
                return; // <- prevents fall-through
            }
            default: {
                MainActivity a = activity;
                boolean ok = success;
                DacInfo dac = (DacInfo) payload;
                if (a.isFinishing() || a.isDestroyed()) return;
                if (ok) {
                    a.showCornerToast(2000L, UiStrings.translateFormat("dac_switched", MainActivity.formatDacName(dac)));
                    WebSocketClient ws = a.wsClient;
                    if (ws == null) {
                        // A missing socket client ends run() with an exception, so neither the
                        // refresh nor the later settings-focus steps happen.
                        ThrowHelper.throwUninitialized("wsClient");
                        throw null;
                    }
                    // After a successful switch, a state request is sent under a fresh request id.
                    ws.send(CompatUtils.stateRequestFrame(ws.nextRequestId()));
                    RemoteFileClient repo = a.albumRepository;
                    MainActivityCallback cb = new MainActivityCallback(a, 13);
                    // Task kind 11 runs on the repository's executor and reports through a kind 13
                    // callback bound to this activity.
                    repo.executor.execute(new TaskRunnable(repo, 11, cb));
                } else {
                    a.showCornerToast(2000L, UiStrings.translate("dac_switch_failed"));
                }
                // Reached after both the success and the failure toast.
                View shortcut = a.settingsFocusReturn;
                if (shortcut == null) return;
                // The overlay task is posted only if the settings shortcut is shown and the DAC
                // dialog overlay is not.
                if (shortcut.getVisibility() != View.VISIBLE) return;
                View overlay = a.dacDialogOverlay;
                if (overlay == null) {
                    ThrowHelper.throwUninitialized("dacDialogOverlay");
                    throw null;
                }
                if (overlay.getVisibility() == View.VISIBLE) return;
                shortcut.post(new OverlayShowTask(shortcut, 0));
                return;
            }
        }
    }



}
