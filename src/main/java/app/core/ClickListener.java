/*
 * Turns a click into one of the numbered actions fixed at construction, with every step run
 * against the shared MainActivity. Cases 0 to 9 move between library sources, pages and the stage.
 * Cases 10 to 18 flip settings that are either stored in the "prilavex_tv_prefs" shared
 * preferences or sent to the host, and most end with refreshSettingsLabels so the drawer shows the
 * new value. Later cases open or close dialogs, switch screens, or send bare command frames. Each
 * frame sent over wsClient is built with a fresh id from nextRequestId, so several clicks in a row
 * never reuse an id.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavex.tv.MainActivity;
import com.prilavex.tv.SpectrumView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class ClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Chosen once per button when the listener is created; any value outside 0 to 28 falls to the
     * default branch and opens the full spectrum.
     */
    public final int action;

    public ClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // Returns the option after current among the first five; an unknown value continues after index 1.
    private int findNextValue(int current, int[] values) {
        int index = -1;
        // Only the first five slots are scanned, so the array needs at least five entries, and
        // entries past the fifth are never chosen.
        for (int i = 0; i < 5; i++) {
            if (current == values[i]) {
                index = i;
                break;
            }
        }
        if (index < 0) index = 1;
        // With current equal to values[4], index is 4 and (4 + 1) % 5 gives values[0], so the list
        // wraps; an unmatched value gives values[2].
        return values[(index + 1) % 5];
    }

    @Override
    public final void onClick(View view) {
        MainActivity main = activity;
        switch (action) {
            // Cases 0 to 5 each open one library source at page 0 with no focus key, so a tab
            // always starts at the beginning of its list.
            case 0: {
                main.showLibrary(ListSource.POOL, 0, false, null);
                break;
            }
            case 1: {
                main.showLibrary(ListSource.ALL_ALBUMS, 0, false, null);
                break;
            }
            case 2: {
                main.showLibrary(ListSource.FAVORITES, 0, false, null);
                break;
            }
            case 3: {
                main.showLibrary(ListSource.CD, 0, false, null);
                break;
            }
            case 4: {
                main.showLibrary(ListSource.EXT, 0, false, null);
                break;
            }
            case 5: {
                main.showLibrary(ListSource.NAS, 0, false, null);
                break;
            }
            case 6: {
                main.showStage();
                break;
            }
            // Cases 7 and 8 step one page back or forward from the current library page.
            case 7: {
                main.movePage(-1);
                break;
            }
            case 8: {
                main.movePage(1);
                break;
            }
            case 9: {
                RemoteFileClient repository = main.albumRepository;
                // The entry cache is emptied first, so the reload of the same mode and page cannot
                // be served from old entries.
                repository.clearEntryCache();
                // Passes true where the tab buttons pass false, and keeps libraryMode and
                // libraryPage so the user stays where they were.
                main.showLibrary(main.libraryMode, main.libraryPage, true, null);
                break;
            }
            case 10: {
                main.cyclePalette(1, false);
                break;
            }
            case 11: {
                SpectrumView current = main.fullSpectrumView;
                if (current == null) {
                    ThrowHelper.throwUninitialized("fullSpectrumView");
                    throw null;
                }

                // The new state is read from the full view only, then written to both views, so
                // the mini view follows the full one even if the two had differed.
                boolean gridEnabled = current.getVfdGridEnabled() ^ true;
                SpectrumView fullSpectrum = main.fullSpectrumView;
                if (fullSpectrum == null) {
                    ThrowHelper.throwUninitialized("fullSpectrumView");
                    throw null;
                }

                fullSpectrum.setVfdGridEnabled(gridEnabled);
                SpectrumView miniSpectrum = main.miniSpectrumView;
                if (miniSpectrum == null) {
                    ThrowHelper.throwUninitialized("miniSpectrumView");
                    throw null;
                }

                miniSpectrum.setVfdGridEnabled(gridEnabled);
                // apply() writes in the background and does not report failure.
                main.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putBoolean("vfd_grid", gridEnabled).apply();
                // The drawer labels are refreshed after the stored value changes, so the label and
                // the stored preference agree.
                main.refreshSettingsLabels();
                break;
            }
            case 12: {
                int[] options = MainActivity.autoSaverSecondsOptions;
                // Steps to the next of the first five autoSaverSecondsOptions entries, then stores
                // the result as auto_saver_sec.
                int nextSeconds = findNextValue(main.autoSaverSeconds, options);
                // The field is set before the write, so the running activity uses the new timeout
                // without reading the preferences back.
                main.autoSaverSeconds = nextSeconds;
                main.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putInt("auto_saver_sec", nextSeconds).apply();
                main.refreshSettingsLabels();
                break;
            }
            case 13: {
                int currentValue = main.playbackState.playMode;
                // Any play mode other than 1 becomes 1, and 1 becomes 0: from 0 or 2 the result is
                // 1, from 1 it is 0.
                int newValue = ((currentValue == 1 ? 1 : 0) ^ 1);
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int id = client.nextRequestId();
                ByteArrayOutputStream packet = CompatUtils.newFrame(id, 13);
                CompatUtils.writeValue(packet, newValue);

                byte[] bytes = packet.toByteArray();
                bytes.getClass();
                client.send(bytes);
                // The local playback state takes the new mode right after sending, so the stage
                // and the drawer show it without waiting for the host to report back.
                main.playbackState = PlaybackState.copy(main.playbackState, null, 0, 0, 0, 0, 0, 0, 0, newValue, 0, 0, 0, false, 0L, 0, null, 2096895);
                main.updateStageView();
                main.refreshSettingsLabels();
                break;
            }
            case 14: {
                main.toggleCacheMode();
                break;
            }
            case 15: {
                // The flag is flipped and saved before the frame is built, so fullBit below
                // already carries the new value.
                main.fullBitEnabled = (main.fullBitEnabled ^ true);
                main.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putBoolean("full_bit", main.fullBitEnabled).apply();
                main.refreshSettingsLabels();
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int id = client.nextRequestId();
                int fullBit = (main.fullBitEnabled ? 1 : 0);
                // The flag's value is the only byte here that depends on input; every other byte
                // is fixed.
                byte[] payload = {
                        0, 0, 0, 1, ((byte) fullBit), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                };
                ByteArrayOutputStream packet = CompatUtils.newFrame(id, 23);
                CompatUtils.writeValue(packet, 3L);
                CompatUtils.writeValue(packet, 16L);
                packet.write(payload, 0, payload.length);
                byte[] bytes = packet.toByteArray();
                bytes.getClass();
                client.send(bytes);
                WebSocketClient refreshClient = main.wsClient;
                if (refreshClient == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int refreshId = refreshClient.nextRequestId();
                // A state request goes out right after the setting, on its own new id, so the
                // host's reply brings the playback state in line with the change.
                byte[] refresh = CompatUtils.stateRequestFrame(refreshId);
                refreshClient.send(refresh);
                // The toast text follows the value just set, so turning the flag on shows the "on"
                // message.
                String key = main.fullBitEnabled ? "set_fullbit_on" : "set_fullbit_off";
                String message = UiStrings.translate(key);
                main.showTopToast(2000L, message);
                break;
            }
            case 16: {
                int currentValue = main.playbackState.loopMode;
                // Loop mode cycles through 0, 1, 2 and 3: from 3 the result is (3 + 1) % 4 = 0.
                int newValue = ((currentValue + 1) % 4);
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int id = client.nextRequestId();
                ByteArrayOutputStream packet = CompatUtils.newFrame(id, 14);
                CompatUtils.writeValue(packet, newValue);

                byte[] bytes = packet.toByteArray();
                bytes.getClass();
                client.send(bytes);
                main.playbackState = PlaybackState.copy(main.playbackState, null, 0, 0, 0, 0, 0, 0, 0, 0, newValue, 0, 0, false, 0L, 0, null, 2096639);
                main.refreshSettingsLabels();
                break;
            }
            case 17: {
                int currentValue = main.playbackState.shuffle;
                // Shuffle 0 becomes 1 and any other value becomes 0, so a value of 2 from the host
                // also ends up off.
                int newValue = ((currentValue == 0 ? 1 : 0));
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int id = client.nextRequestId();
                ByteArrayOutputStream packet = CompatUtils.newFrame(id, 15);
                CompatUtils.writeValue(packet, newValue);

                byte[] bytes = packet.toByteArray();
                bytes.getClass();
                client.send(bytes);
                // As with play mode, the local state is changed at once so refreshSettingsLabels
                // shows the new shuffle value.
                main.playbackState = PlaybackState.copy(main.playbackState, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, newValue, 0, false, 0L, 0, null, 2096127);
                main.refreshSettingsLabels();
                break;
            }
            case 18: {
                UiLanguage[] languages = UiLanguage.values();
                // Steps to the language after the current one in declaration order, wrapping from
                // the last back to the first.
                UiLanguage nextLanguage = languages[((ValueConverter.indexOf(languages, UiStrings.language) + 1) % languages.length)];
                nextLanguage.getClass();
                // The global language is set before applyLocalizedText runs, so every text it
                // rewrites uses the new language.
                UiStrings.language = nextLanguage;
                main.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).edit().putString("ui_lang", nextLanguage.code).apply();
                main.applyLocalizedText();
                break;
            }
            case 19: {
                Button dacSwitch = main.setDacSwitch;
                if (dacSwitch == null) {
                    ThrowHelper.throwUninitialized("setDacSwitch");
                    throw null;
                }

                // The DAC switch is stored before the background task starts, so the settings
                // drawer knows where focus should go back to once the work finishes.
                main.settingsFocusReturn = dacSwitch;

                RemoteFileClient repository = main.albumRepository;
                MainActivityCallback task = new MainActivityCallback(main, 9);
                // The work runs on the repository's executor rather than the UI thread, and
                // MainActivityCallback handles its result.
                repository.executor.execute(new TaskRunnable(repository, 11, task));
                break;
            }
            case 20: {
                main.closeSettings();
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                // The socket is closed after the drawer is closed, and the search screen then
                // opens with the IP hint.
                client.close();
                String hint = UiStrings.translate("hint_ip");
                main.showSearchScreen(hint);
                break;
            }
            case 21: {
                main.closeSettings();
                View overlay = main.shutdownDialogOverlay;
                if (overlay == null) {
                    ThrowHelper.throwUninitialized("shutdownDialogOverlay");
                    throw null;
                }

                // The overlay is shown and the auto saver cancelled, so the screen saver cannot
                // cover an open dialog.
                overlay.setVisibility(View.VISIBLE);
                main.cancelAutoSaver();
                View cancelButton = main.btnShutdownCancel;
                if (cancelButton == null) {
                    ThrowHelper.throwUninitialized("btnShutdownCancel");
                    throw null;
                }

                MainActivityAction focusAction = new MainActivityAction(main, 19);
                // Focus moves to Cancel through a posted action, which runs after this click
                // finishes and the overlay is visible; Cancel is the default, so an accidental
                // press does not shut down.
                cancelButton.post(focusAction);
                break;
            }
            case 22: {
                main.hideShutdownDialog();
                break;
            }
            case 23: {
                // The dialog closes before the frame is sent; a toast of 4000 ms, twice the usual
                // length, reports that the request went out.
                main.hideShutdownDialog();
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                int id = client.nextRequestId();
                ByteArrayOutputStream packet = CompatUtils.newFrame(id, 23);
                CompatUtils.writeValue(packet, 51L);
                CompatUtils.writeValue(packet, 0L);

                byte[] bytes = packet.toByteArray();
                bytes.getClass();
                client.send(bytes);
                String message = UiStrings.translate("shutdown_sent");
                main.showTopToast(4000L, message);
                break;
            }
            case 24: {
                // currentScreen is switched to SEARCH before the socket closes and the views
                // change, so the activity already counts as being on the search screen.
                main.currentScreen = ViewMode.SEARCH;
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                client.close();
                // The auto saver is cancelled together with the connection, so it does not fire
                // over the search screen.
                main.cancelAutoSaver();
                View stage = main.stageContainer;
                if (stage == null) {
                    ThrowHelper.throwUninitialized("stageContainer");
                    throw null;
                }

                // Search shows with the progress bar while the manual input stays hidden.
                stage.setVisibility(View.GONE);
                View library = main.libraryContainer;
                if (library == null) {
                    ThrowHelper.throwUninitialized("libraryContainer");
                    throw null;
                }

                library.setVisibility(View.GONE);
                View fullSpectrum = main.fullSpectrumContainer;
                if (fullSpectrum == null) {
                    ThrowHelper.throwUninitialized("fullSpectrumContainer");
                    throw null;
                }

                fullSpectrum.setVisibility(View.GONE);
                View search = main.searchContainer;
                if (search == null) {
                    ThrowHelper.throwUninitialized("searchContainer");
                    throw null;
                }

                search.setVisibility(View.VISIBLE);
                View progress = main.progressBar;
                if (progress == null) {
                    ThrowHelper.throwUninitialized("progressBar");
                    throw null;
                }

                progress.setVisibility(View.VISIBLE);
                View manualInput = main.manualInputContainer;
                if (manualInput == null) {
                    ThrowHelper.throwUninitialized("manualInputContainer");
                    throw null;
                }

                manualInput.setVisibility(View.GONE);
                TextView status = main.statusText;
                if (status == null) {
                    ThrowHelper.throwUninitialized("statusText");
                    throw null;
                }

                // The status text and its light grey colour are set each time, replacing any
                // message and colour left by an earlier search.
                String searchingKey = "searching";
                String searchingText = UiStrings.translate(searchingKey);
                status.setText(searchingText);
                TextView statusAgain = main.statusText;
                if (statusAgain == null) {
                    ThrowHelper.throwUninitialized("statusText");
                    throw null;
                }

                String colorHex = "#D0D0D0";
                int color = Color.parseColor(colorHex);
                statusAgain.setTextColor(color);
                // Discovery starts only after the search views are visible, so its progress shows
                // on the right screen.
                main.startDiscovery();
                break;
            }
            case 25: {
                // Breathing is cancelled and the screen switched to LIBRARY before the containers
                // change, so only the library stays visible.
                main.cancelBreathing();
                main.currentScreen = ViewMode.LIBRARY;
                View stage = main.stageContainer;
                if (stage == null) {
                    ThrowHelper.throwUninitialized("stageContainer");
                    throw null;
                }

                stage.setVisibility(View.GONE);
                View fullSpectrum = main.fullSpectrumContainer;
                if (fullSpectrum == null) {
                    ThrowHelper.throwUninitialized("fullSpectrumContainer");
                    throw null;
                }

                fullSpectrum.setVisibility(View.GONE);
                View drawer = main.settingsDrawerOverlay;
                if (drawer == null) {
                    ThrowHelper.throwUninitialized("settingsDrawerOverlay");
                    throw null;
                }

                drawer.setVisibility(View.GONE);
                View library = main.libraryContainer;
                if (library == null) {
                    ThrowHelper.throwUninitialized("libraryContainer");
                    throw null;
                }

                library.setVisibility(View.VISIBLE);
                View detailPanel = main.trackDetailPanel;
                if (detailPanel == null) {
                    ThrowHelper.throwUninitialized("trackDetailPanel");
                    throw null;
                }
                // The track detail is hidden and the album wall and paging bar shown, so the
                // library always opens on its grid and never on a detail left from before.
                detailPanel.setVisibility(View.GONE);

                View albumWall = main.albumWallRow;
                if (albumWall == null) {
                    ThrowHelper.throwUninitialized("albumWallRow");
                    throw null;
                }

                albumWall.setVisibility(View.VISIBLE);
                View pagination = main.paginationBar;
                if (pagination == null) {
                    ThrowHelper.throwUninitialized("paginationBar");
                    throw null;
                }

                pagination.setVisibility(View.VISIBLE);
                main.cancelAutoSaver();
                RemoteFileClient repository = main.albumRepository;
                MainActivityCallback task = new MainActivityCallback(main, 0);
                repository.getClass();
                // The repository task is queued before loadSourceLists and showLibrary, and its
                // result reaches MainActivityCallback later.
                repository.executor.execute(new TaskRunnable(repository, 8, task));
                main.loadSourceLists();
                ListSource[] sources = ListSource.values();
                LibraryState state = main.libraryState;
                if (state == null) {
                    ThrowHelper.throwUninitialized("libraryState");
                    throw null;
                }
                ListSource source = null;
                int savedIndex = state.sourceOrdinal;
                sources.getClass();

                // A saved ordinal outside the ListSource range, for example after the enum shrank
                // or a value was never saved, leaves source null and falls back to POOL.
                if (savedIndex >= 0 && savedIndex < sources.length) {
                    source = sources[savedIndex];
                }
                if (source == null) {
                    source = ListSource.POOL;
                }

                main.libraryMode = source;

                // Without discs the CD source falls back to the pool.
                if (source == ListSource.CD) {
                    List cdList = main.cdAlbums;
                    boolean noDiscs = cdList.isEmpty();
                    if (noDiscs) {
                        source = ListSource.POOL;
                    }

                    main.libraryMode = source;
                }

                // CD lists get no focus key, so they always open without restoring a focused
                // album.
                String focusKey = (main.libraryMode == ListSource.CD) ? null : main.libraryState.focusKey;
                source = main.libraryMode;
                state = main.libraryState;
                if (state == null) {
                    ThrowHelper.throwUninitialized("libraryState");
                    throw null;
                }

                int page = state.page;
                main.showLibrary(source, page, false, focusKey);
                // Without a focus key, nothing in the list is focused, so the pool tab takes focus
                // through a posted action instead.
                boolean hasFocusKey = focusKey != null && focusKey.length() != 0;
                if (!hasFocusKey) {
                    View poolTab = main.tabPool;
                    if (poolTab == null) {
                        ThrowHelper.throwUninitialized("tabPool");
                        throw null;
                    }
                    MainActivityAction focusPool = new MainActivityAction(main, 16);
                    poolTab.post(focusPool);
                }

                View delayedTab = main.tabPool;
                if (delayedTab == null) {
                    ThrowHelper.throwUninitialized("tabPool");
                    throw null;
                }

                // This delayed action is posted on every entry, with or without a focus key, and
                // runs 300 ms after the library is shown.
                delayedTab.postDelayed(new MainActivityAction(main, 17), 300L);
                break;
            }
            case 26: {
            WebSocketClient client = main.wsClient;
            if (client == null) {
                ThrowHelper.throwUninitialized("wsClient");
                throw null;
            }

            // Cases 26 to 28 each send a bare command frame on a new id and change no local state;
            // any result comes back from the host.
            byte[] command = CompatUtils.commandFrame(client.nextRequestId(), 5);
            client.send(command);
            break;
            }
            case 27: {
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                byte[] command = CompatUtils.commandFrame(client.nextRequestId(), 2);
                client.send(command);
                break;
            }
            case 28: {
                WebSocketClient client = main.wsClient;
                if (client == null) {
                    ThrowHelper.throwUninitialized("wsClient");
                    throw null;
                }

                byte[] command = CompatUtils.commandFrame(client.nextRequestId(), 4);
                client.send(command);
                break;
            }
            default: {
                // Any action number not matched above, negatives included, opens the full spectrum
                // screen.
                main.showFullSpectrum();
                break;
            }
        }
        return;
    }
}
