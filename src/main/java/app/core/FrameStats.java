package app.core;

import com.prilavex.tv.SpectrumView;

/** Frame-rate sink for the GL engines; SceneRenderer calls record on the GL thread. */
public final class FrameStats {
    public final SpectrumView view;

    public FrameStats(SpectrumView view) {
        this.view = view;
    }

    // The same moving average SpectrumView keeps for the canvas engine.
    public final void record(float fps) {
        view.measuredFps = view.measuredFps * 0.92f + fps * 0.08f;
    }
}
