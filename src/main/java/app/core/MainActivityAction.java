/*
 * Performs one UI step on a MainActivity, chosen by the integer action code fixed at construction
 * and carried out when run is called. Most codes move focus to a specific view, hide a toast view,
 * or scroll a list. Code 6 starts the brand marquee, code 9 can switch to the full-spectrum
 * screen, and codes 10 and 14 coordinate through the activity's discoveryRunning flag. Each branch
 * reads the view fields it needs from the activity at run time, and a field that is still null
 * then is passed by name to ThrowHelper.throwUninitialized rather than skipped.
 */
package app.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilavex.tv.MainActivity;

import java.net.InetAddress;

public final class MainActivityAction implements Runnable {
    /**
     * Selects the branch in run. Codes 0 to 19 have their own cases, and every other value,
     * including 20 and negatives, runs the default track-list branch.
     */
    public final int action;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The activity reference is read once, while every view field below is read from it when
        // run executes, not when this object is built.
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                View view = mainActivity.btnLibRetry;
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    // The throw null after throwUninitialized ends the branch with a
                    // NullPointerException even if that call returned; every null check below uses
                    // the same pair.
                    ThrowHelper.throwUninitialized("btnLibRetry");
                    throw null;
                }
            // Codes 1 and 11 both focus btnStageSettings.
            case 1:
                View view2 = mainActivity.btnStageSettings;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("btnStageSettings");
                    throw null;
                }
            case 2:
                RecyclerView recyclerView = mainActivity.trackListRecycler;
                if (recyclerView == null) {
                    ThrowHelper.throwUninitialized("trackListRecycler");
                    throw null;
                }
                // scrollToPosition takes effect at the next layout pass, so getChildAt(0) below
                // returns whichever child is attached first at this moment; with no children,
                // nothing gets focus.
                recyclerView.scrollToPosition(0);
                ViewGroup viewGroup = mainActivity.trackListRecycler;
                if (viewGroup == null) {
                    ThrowHelper.throwUninitialized("trackListRecycler");
                    throw null;
                }
                View firstChild = viewGroup.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                    return;
                }
                return;
            // Codes 3, 4 and 5 run identical bodies that move focus to tabPool.
            case 3:
                View view3 = mainActivity.tabPool;
                if (view3 != null) {
                    view3.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("tabPool");
                    throw null;
                }
            case 4:
                View view4 = mainActivity.tabPool;
                if (view4 != null) {
                    view4.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("tabPool");
                    throw null;
                }
            case 5:
                View view5 = mainActivity.tabPool;
                if (view5 != null) {
                    view5.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("tabPool");
                    throw null;
                }
            // Starts a back-and-forth horizontal scroll of specBrandText, but only on the
            // FULL_SPECTRUM screen while fullSpectrumTopBar is VISIBLE; otherwise it returns
            // without touching any animator.
            case 6:
                if (mainActivity.currentScreen == ViewMode.FULL_SPECTRUM) {
                    View view6 = mainActivity.fullSpectrumTopBar;
                    if (view6 == null) {
                        ThrowHelper.throwUninitialized("fullSpectrumTopBar");
                        throw null;
                    } else if (view6.getVisibility() == View.VISIBLE) {
                        View view7 = mainActivity.specBrandTrack;
                        if (view7 == null) {
                            ThrowHelper.throwUninitialized("specBrandTrack");
                            throw null;
                        }
                        int width = view7.getWidth();
                        View view8 = mainActivity.specBrandText;
                        if (view8 == null) {
                            ThrowHelper.throwUninitialized("specBrandText");
                            throw null;
                        }
                        // overflow is the track width minus the text width, in pixels. A value of
                        // 24 or less, including text wider than its track, exits before the
                        // cancel, so a breathAnimator that is already running keeps going.
                        float overflow = width - view8.getWidth();
                        if (overflow <= 24.0f) {
                            return;
                        }
                        // Cancelling the previous animator first keeps two animators from driving
                        // translationX at once. The new one replaces it in breathAnimator below,
                        // so the next run of this code cancels it in turn.
                        Animator animator = mainActivity.breathAnimator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        TextView textView = mainActivity.specBrandText;
                        if (textView != null) {
                            ObjectAnimator marquee = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, 0.0f, overflow);
                            // Speed is 28 px per second, clamped to 12 to 26 seconds per pass. An
                            // overflow of 500 gives 500/28*1000 = 17857 ms, 100 gives 3571 and is
                            // raised to 12000, and 1000 gives 35714 and is cut to 26000.
                            long duration = (long) ((overflow / 28.0f) * 1000.0f);
                            if (duration < 12000) {
                                duration = 12000;
                            } else if (duration > 26000) {
                                duration = 26000;
                            }
                            marquee.setDuration(duration);
                            marquee.setInterpolator(new LinearInterpolator());
                            // A repeat count of -1 is ValueAnimator.INFINITE, and REVERSE mode
                            // swings the text back from overflow to 0 on alternate passes, so the
                            // animation runs until it is cancelled.
                            marquee.setRepeatCount(-1);
                            marquee.setRepeatMode(ValueAnimator.REVERSE);
                            marquee.start();
                            mainActivity.breathAnimator = marquee;
                            return;
                        }
                        ThrowHelper.throwUninitialized("specBrandText");
                        throw null;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Codes 7 and 8 only hide a toast view with GONE, which also frees its layout space.
            case 7:
                View view9 = mainActivity.cornerToastBadge;
                if (view9 != null) {
                    view9.setVisibility(View.GONE);
                    return;
                } else {
                    ThrowHelper.throwUninitialized("cornerToastBadge");
                    throw null;
                }
            case 8:
                View view10 = mainActivity.topToastBanner;
                if (view10 != null) {
                    view10.setVisibility(View.GONE);
                    return;
                } else {
                    ThrowHelper.throwUninitialized("topToastBanner");
                    throw null;
                }
            // Switches to the full-spectrum screen only when all of these hold: the screen is
            // STAGE, autoSaverSeconds is above 0, and none of settingsDrawerOverlay,
            // shutdownDialogOverlay, stormOverlay or zenOverlay is VISIBLE. An overlay that is
            // INVISIBLE or GONE does not block the switch, and the first failed check returns.
            case 9:
                if (mainActivity.currentScreen != ViewMode.STAGE) {
                    return;
                } else {
                    if (mainActivity.autoSaverSeconds <= 0) {
                        return;
                    } else {
                        View view11 = mainActivity.settingsDrawerOverlay;
                        if (view11 == null) {
                            ThrowHelper.throwUninitialized("settingsDrawerOverlay");
                            throw null;
                        } else if (view11.getVisibility() == View.VISIBLE) {
                            return;
                        }
                    }
                }
                View view12 = mainActivity.shutdownDialogOverlay;
                if (view12 == null) {
                    ThrowHelper.throwUninitialized("shutdownDialogOverlay");
                    throw null;
                } else if (view12.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    View view13 = mainActivity.stormOverlay;
                    if (view13 == null) {
                        ThrowHelper.throwUninitialized("stormOverlay");
                        throw null;
                    } else if (view13.getVisibility() == View.VISIBLE) {
                        return;
                    } else {
                        View view14 = mainActivity.zenOverlay;
                        if (view14 == null) {
                            ThrowHelper.throwUninitialized("zenOverlay");
                            throw null;
                        } else if (view14.getVisibility() == View.VISIBLE) {
                            return;
                        } else {
                            mainActivity.showFullSpectrum();
                            return;
                        }
                    }
                }
            // Shows the search screen with the translated not_found text unless discoveryRunning
            // is true, so once code 14 has set that flag, this code does nothing.
            case 10:
                if (mainActivity.discoveryRunning.get()) {
                    return;
                }
                mainActivity.showSearchScreen(UiStrings.translate("not_found"));
                return;
            case 11:
                View view15 = mainActivity.btnStageSettings;
                if (view15 != null) {
                    view15.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("btnStageSettings");
                    throw null;
                }
            case 12:
                ViewGroup viewGroup2 = mainActivity.pageNavContainer;
                if (viewGroup2 == null) {
                    ThrowHelper.throwUninitialized("pageNavContainer");
                    throw null;
                }
                // libraryPage indexes the children of pageNavContainer; an index out of range
                // gives null, and nothing scrolls.
                View childAt = viewGroup2.getChildAt(mainActivity.libraryPage);
                if (childAt != null) {
                    int top = childAt.getTop();
                    View view16 = mainActivity.pageNavScroll;
                    if (view16 == null) {
                        ThrowHelper.throwUninitialized("pageNavScroll");
                        throw null;
                    }
                    // Scroll target that centres the child in pageNavScroll, using integer
                    // division. Top 400, viewport 300 and child 60 give 400 - (240 / 2) = 280,
                    // while top 50 gives -70, which is clamped to 0 below.
                    int height = top - ((view16.getHeight() - childAt.getHeight()) / 2);
                    ScrollView scrollView = mainActivity.pageNavScroll;
                    if (scrollView != null) {
                        scrollView.scrollTo(0, height < 0 ? 0 : height);
                        return;
                    } else {
                        ThrowHelper.throwUninitialized("pageNavScroll");
                        throw null;
                    }
                } else {
                    return;
                }
            case 13:
                View view17 = mainActivity.setPalette;
                if (view17 != null) {
                    view17.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("setPalette");
                    throw null;
                }
            // Resolves HandshakeHeaders.host with InetAddress.getByName, which can block on a DNS
            // lookup, and passes the result on to the activity only through runOnUiThread.
            case 14:
                try {
                    InetAddress address = InetAddress.getByName((String) HandshakeHeaders.host.getValue());
                    String hostAddress = address.getHostAddress();
                    if (hostAddress != null) {
                        // An empty address string ends the branch without touching
                        // discoveryRunning.
                        if (hostAddress.length() == 0) return;
                        // compareAndSet lets only the first caller that finds the flag false go
                        // on. Later runs, and any path that has already set the flag, return here,
                        // and this branch never resets it.
                        if (mainActivity.discoveryRunning.compareAndSet(false, true)) {
                            String formattedHost = MainActivity.formatHostAddress(hostAddress, 80);
                            // The pending discovery timeout is removed before discovery stops.
                            // Only then is a TaskRunnable with code 2 posted to the UI thread,
                            // carrying the address that formatHostAddress built with 80.
                            mainActivity.mainHandler.removeCallbacks(mainActivity.discoveryTimeoutRunnable);
                            mainActivity.stopDiscovery();
                            mainActivity.runOnUiThread(new TaskRunnable(mainActivity, 2, formattedHost));
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 15:
                RecyclerView recyclerView2 = mainActivity.albumGridRecycler;
                if (recyclerView2 != null) {
                    // findViewHolderForAdapterPosition returns null when position 0 is not laid
                    // out, as in an empty or not yet measured grid; in that case nothing is
                    // focused.
                    RecyclerHolder holder = recyclerView2.findViewHolderForAdapterPosition(0);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                        return;
                    }
                    return;
                } else {
                    ThrowHelper.throwUninitialized("albumGridRecycler");
                    throw null;
                }
            case 16:
                mainActivity.focusActiveTab();
                return;
            // Focuses the active tab only on the LIBRARY screen, and only when neither
            // libraryContainer nor any of its descendants holds focus, since hasFocus covers
            // descendants.
            case 17:
                if (mainActivity.currentScreen == ViewMode.LIBRARY) {
                    View view18 = mainActivity.libraryContainer;
                    if (view18 != null) {
                        if (!view18.hasFocus()) {
                            mainActivity.focusActiveTab();
                            return;
                        }
                        return;
                    } else {
                        ThrowHelper.throwUninitialized("libraryContainer");
                        throw null;
                    }
                }
                return;
            case 18:
                View view19 = mainActivity.connectBtn;
                if (view19 != null) {
                    view19.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("connectBtn");
                    throw null;
                }
            case 19:
                View view20 = mainActivity.btnShutdownCancel;
                if (view20 != null) {
                    view20.requestFocus();
                    return;
                } else {
                    ThrowHelper.throwUninitialized("btnShutdownCancel");
                    throw null;
                }
            // Same as code 2: scrolls trackListRecycler to the top and focuses its first attached
            // child.
            default:
                RecyclerView recyclerView3 = mainActivity.trackListRecycler;
                if (recyclerView3 == null) {
                    ThrowHelper.throwUninitialized("trackListRecycler");
                    throw null;
                }
                recyclerView3.scrollToPosition(0);
                ViewGroup viewGroup3 = mainActivity.trackListRecycler;
                if (viewGroup3 == null) {
                    ThrowHelper.throwUninitialized("trackListRecycler");
                    throw null;
                }
                View topChild = viewGroup3.getChildAt(0);
                if (topChild != null) {
                    topChild.requestFocus();
                    return;
                }
                return;
        }
    }
}
