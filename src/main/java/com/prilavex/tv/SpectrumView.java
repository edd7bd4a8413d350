/*
 * Animates a 16-band spectrum display on Choreographer frame callbacks. setSpectrumData writes raw
 * band levels, and doFrame smooths them with a fast attack and slow release, derives band
 * averages, a bass onset and an idle flag. Engine index 0 then copies the levels into
 * SpectrumBarState and redraws the canvas child. Any other index publishes them into RenderState
 * under its lock and advances its waterfall in fixed 30 Hz steps for a GLSurfaceView created on
 * first use. start and stop follow window attach and detach, and also resume and pause the GL
 * view.
 */
package com.prilavex.tv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import app.core.EngineMode;
import app.core.SceneRenderer;
import app.core.RenderState;
import app.core.FrameStats;
import app.core.CompatUtils;
import app.core.Palette;
import app.core.SpectrumCanvasView;
import app.core.GlEventTask;
import app.core.ConstructorDefaultsMarker;
import app.core.SpectrumBarState;

public final class SpectrumView extends FrameLayout implements Choreographer.FrameCallback {
    /**
     * Three palettes, chosen by paletteIndex, which setPaletteIndex keeps wrapped into range.
     */
    public static final List PALETTES;

    public final EngineMode[] engineModes;
    /**
     * Seconds of elapsed time not yet consumed by 30 Hz waterfall steps; only the GL path adds to
     * it.
     */
    public double frameAccumulator;
    /**
     * Frame time of the previous frame in nanoseconds; 0 means there was none, so the next frame
     * assumes a nominal 16.67 ms delta.
     */
    public long lastFrameTime;
    public double phase;
    public final SpectrumBarState barState = new SpectrumBarState();
    public final RenderState renderState = new RenderState();
    /**
     * Raw band targets in 0..1 from setSpectrumData; smoothedLevels eases toward these in doFrame.
     */
    public final double[] levels = new double[16];
    public final double[] smoothedLevels = new double[16];
    public int paletteIndex;
    public int engineIndex;
    public GLSurfaceView glView;
    public SceneRenderer renderer;
    /**
     * Volatile so that a write from another thread is seen by the next doFrame.
     */
    public volatile boolean playbackPaused;
    public boolean running;
    /**
     * elapsedRealtime in ms when paused silence began; 0 means the view is not currently silent.
     */
    public long silenceStartTime;
    /**
     * Slow running average of the bass bands, used to detect a bass onset.
     */
    public float smoothedLevel;
    public final SpectrumCanvasView canvasView;
    public volatile float measuredFps = 60.0f;
    public boolean vfdGridEnabled = true;

    static {
        PALETTES = Arrays.asList(
                new Palette("#d4a359", "熔岩白金", "Lava Platinum",
                        -14019579, -10735088, -2841767, -1817),
                new Palette("#00d2ff", "幽蓝电弧", "Arc Blue",
                        -16509906, -16305821, -16723201, -2031617),
                new Palette("#00ffa3", "翡翠 VFD 过载", "Emerald Overdrive",
                        -16571363, -16359865, -16711773, -11930)
        );
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This class treats engine index 0 as the canvas engine and every other index as the GL
        // engine.
        this.engineModes = EngineMode.values();
        this.setBackgroundColor(Color.TRANSPARENT);

        this.canvasView = new SpectrumCanvasView(this, context);
        this.addView(this.canvasView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // At construction the bar state may not have a positive height yet, so only the colors and
        // the render state palette may be set here.
        this.applyPalette();
    }

    // Bit 2 of the mask selects the default (null) attributes.
    public SpectrumView(Context context, AttributeSet attrs, int defaultsMask, ConstructorDefaultsMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs);
    }

    public SpectrumView(Context context) {
        // Mask 2 makes the two-argument constructor receive null attributes.
        this(context, null, 2, null);
    }


    /**
     * Only the raw targets are zeroed, not smoothedLevels, so bars fall away along the release
     * curve instead of dropping at once.
     */
    public final void clearLevels() {
        for (int i = 0; i < 16; i++) {
            this.levels[i] = 0.0;
        }
        this.renderState.headerLevel0 = 0.0f;
        this.renderState.headerLevel1 = 0.0f;
        this.renderState.headerLevel2 = 0.0f;
        this.renderState.headerLevel3 = 0.0f;
    }

    public final boolean isIdleTimeout() {
        // For example, silence that began at 10000 ms reads as idle from 15000 ms on, but not at
        // 14999 ms.
        return this.silenceStartTime > 0L && SystemClock.elapsedRealtime() - this.silenceStartTime >= 5000L;
    }

    public final void start() {
        // The guard keeps a second start from posting a duplicate callback. Resetting
        // lastFrameTime keeps the time spent stopped out of the first delta.
        if (!this.running) {
            this.running = true;
            this.lastFrameTime = 0L;
            Choreographer.getInstance().postFrameCallback(this);
            if (this.engineIndex != 0 && this.glView != null) {
                this.glView.onResume();
            }
        }
    }

    public final void stop() {
        // Clearing running also makes a callback that was already dispatched return at once in
        // doFrame.
        this.running = false;
        Choreographer.getInstance().removeFrameCallback(this);
        if (this.glView != null) {
            this.glView.onPause();
        }
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        if (!this.running) {
            return;
        }

        double deltaMs;
        if (this.lastFrameTime == 0L) {
            deltaMs = 16.67;
        } else {
            deltaMs = (double)(frameTimeNanos - this.lastFrameTime) / 1000000.0;
            // FPS is sampled only on the canvas engine, and only for deltas between 1 and 200 ms.
            // For example, a 20 ms frame gives an instant 50 fps and moves 60 to 59.2.
            if (this.engineIndex == 0 && deltaMs > 1.0 && deltaMs < 200.0) {
                float instantFps = (float)(1000.0 / deltaMs);
                this.measuredFps = this.measuredFps * 0.92f + instantFps * 0.08f;
            }
            // The clamp comes after FPS sampling, so a long stall is capped at 100 ms of smoothing
            // and phase advance.
            deltaMs = CompatUtils.clamp(deltaMs, 0.0, 100.0);
        }
        this.lastFrameTime = frameTimeNanos;

        double bassSum = 0.0;
        double midSum = 0.0;
        double trebleSum = 0.0;
        double globalSum = 0.0;
        double maxLevel = 0.0;

        for (int i = 0; i < 16; i++) {
            double targetLevel = this.levels[i];
            double currentSmoothed = this.smoothedLevels[i];

            // Fast attack when rising, slow release when falling (half-life in ms).
            double attackDecay = targetLevel > currentSmoothed ? 14.0 : 165.0;
            // A zero delta from a repeated timestamp leaves the band unchanged.
            if (deltaMs > 0.0 && attackDecay > 0.0) {
                // Half-life decay: at 16.67 ms a rising band keeps about 0.44 of its gap
                // (half-life 14), and a falling band keeps about 0.93 (half-life 165).
                double factor = Math.pow(2.0, -deltaMs / attackDecay);
                currentSmoothed = targetLevel + factor * (currentSmoothed - targetLevel);
            }
            this.smoothedLevels[i] = currentSmoothed;

            if (currentSmoothed > maxLevel) {
                maxLevel = currentSmoothed;
            }
            globalSum += currentSmoothed;

            // Bands 0 to 3 count as bass, 4 to 9 as mid and 10 to 15 as treble, matching the
            // divisors 4, 6 and 6 below.
            if (i < 4) {
                bassSum += currentSmoothed;
            } else if (i < 10) {
                midSum += currentSmoothed;
            } else {
                trebleSum += currentSmoothed;
            }
        }

        // Wrapping at 10000 seconds stops phase from growing without bound.
        this.phase = (this.phase + deltaMs / 1000.0) % 10000.0;

        float avgBass = (float)(bassSum / 4.0);
        float avgMid = (float)(midSum / 6.0);
        float avgTreble = (float)(trebleSum / 6.0);
        float avgAll = (float)(globalSum / 16.0);

        // The onset is taken before smoothedLevel absorbs this frame's bass, so it is positive
        // only when bass rises above its running average.
        float bassDelta = Math.max(0.0f, avgBass - this.smoothedLevel);
        this.smoothedLevel = this.smoothedLevel * 0.78f + avgBass * 0.22f;

        long now = SystemClock.elapsedRealtime();

        // Silence requires both the paused flag and every smoothed band below 0.002. The start
        // time is kept while that holds and cleared as soon as either fails.
        if (this.playbackPaused && maxLevel < 0.002) {
            if (this.silenceStartTime == 0L) {
                this.silenceStartTime = now;
            }
        } else {
            this.silenceStartTime = 0L;
        }

        boolean isSilent = this.isIdleTimeout();
        this.renderState.idle = isSilent;

        if (this.engineIndex != 0) {
            this.frameAccumulator += deltaMs / 1000.0;
            // Levels, averages and waterfall steps are all written while holding renderState.lock,
            // so a reader taking the same lock sees one consistent frame.
            synchronized (this.renderState.lock) {
                for (int j = 0; j < 16; j++) {
                    this.renderState.levels[j] = this.smoothedLevels[j];
                }
                this.renderState.bass = avgBass;
                this.renderState.mid = avgMid;
                this.renderState.treble = avgTreble;
                this.renderState.average = avgAll;
                this.renderState.bassOnset = bassDelta;

                // Advance in fixed 30 Hz steps, at most four per frame.
                int steps = 0;
                while (this.frameAccumulator >= 0.03333333333333333 && steps < 4) {
                    this.frameAccumulator -= 0.03333333333333333;
                    float ripple = 0.0f;
                    // A ripple is sent only on a clear bass onset. For example, avgBass 0.6 with
                    // onset 0.1 gives 0.3 + 0.35 = 0.65, and larger values are capped at 1.4.
                    if (bassDelta > 0.06f) {
                        ripple = 0.5f * avgBass + 3.5f * bassDelta;
                        if (ripple > 1.4f) {
                            ripple = 1.4f;
                        }
                    }
                    this.renderState.waterfall.advance(this.smoothedLevels, ripple);
                    steps++;
                }
                // Any surplus left after four steps is cut to less than one step, so no backlog
                // carries into later frames.
                if (this.frameAccumulator >= 0.03333333333333333) {
                    this.frameAccumulator = this.frameAccumulator % 0.03333333333333333;
                }
                // Fraction of the next 30 Hz step already elapsed. For example, 0.05 s accumulated
                // gives one step and 0.5.
                this.renderState.stepFraction = CompatUtils.clamp((float)(this.frameAccumulator / 0.03333333333333333), 0.0f, 1.0f);
            }
        } else {
            SpectrumBarState bars = this.barState;
            bars.phase = (float)this.phase;
            for (int j = 0; j < 16; j++) {
                bars.levels[j] = this.smoothedLevels[j];
            }
            this.canvasView.invalidate();
        }

        // The callback reposts itself every frame; only stop, by clearing running and removing the
        // callback, ends the loop.
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final void applyPalette() {
        // Gradient colors go from shadow to highlight, with white at index 4.
        Palette palette = (Palette) PALETTES.get(this.paletteIndex);
        SpectrumBarState bars = this.barState;
        int[] colors = bars.gradientColors;
        colors[0] = palette.shadowColor;
        colors[1] = palette.deepColor;
        colors[2] = palette.accentColor;
        colors[3] = palette.highlightColor;
        colors[4] = Color.WHITE;
        int height = bars.height;
        // The gradient runs from the bottom (y = height) to the top. It is only rebuilt when the
        // bars have a positive height; otherwise the previous shader stays.
        if (height > 0) {
            bars.paint.setShader(new LinearGradient(0.0f, height, 0.0f, 0.0f, bars.gradientColors,
                    SpectrumBarState.GRADIENT_POSITIONS, Shader.TileMode.CLAMP));
        }
        this.renderState.palette = palette;
    }

    public final void setSpectrumData(int offset, byte[] payload) {
        // Header levels are read only when at least six bytes precede offset and all 16 bands fit.
        // They come from bytes offset-6 to offset-3; offset-2 and offset-1 are not read.
        if (offset >= 6 && offset + 16 <= payload.length) {
            this.renderState.headerLevel0 = (payload[offset - 6] & 255) / 255.0f;
            this.renderState.headerLevel1 = (payload[offset - 5] & 255) / 255.0f;
            this.renderState.headerLevel2 = (payload[offset - 4] & 255) / 255.0f;
            this.renderState.headerLevel3 = (payload[offset - 3] & 255) / 255.0f;
        }

        // With fewer than 16 bytes left, the remaining bands keep their old values. An offset past
        // the end gives a negative count and no writes.
        int levelCount = Math.min(payload.length - offset, 16);
        for (int i = 0; i < levelCount; i++) {
            // Masking with 255 reads the byte as unsigned, so 0xFF gives 1.0 and 0x80 gives about
            // 0.502.
            this.levels[i] = (payload[offset + i] & 255) / 255.0;
        }
    }

    public final int getCurrentEngineIndex() {
        return this.engineIndex;
    }

    public final EngineMode getCurrentEngineMode() {
        return this.engineModes[this.engineIndex];
    }

    public final Palette getCurrentPalette() {
        return (Palette) PALETTES.get(this.paletteIndex);
    }

    public final float getMeasuredFps() {
        return this.measuredFps;
    }

    public final boolean getVfdGridEnabled() {
        return this.vfdGridEnabled;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        // The frame loop is stopped and the GL view paused before the task is queued onto the GL
        // thread.
        this.stop();
        if (this.glView != null) {
            this.glView.queueEvent(new GlEventTask(11, this));
        }
        super.onDetachedFromWindow();
    }

    public final void setEngineIndex(int index) {
        // Wraps negative indices too. For example, -1 with four modes gives 3.
        int wrapped = ((index % this.engineModes.length) + this.engineModes.length) % this.engineModes.length;
        this.engineIndex = wrapped;

        // The render state gets the new mode in both branches, so the GL renderer sees it
        // whichever path runs.
        boolean useGl = wrapped != 0;
        this.renderState.engineMode = this.engineModes[wrapped];

        if (useGl) {
            // The GL view is built only on the first switch to a GL engine and reused afterwards.
            // It is set up for GLES 2 with RGBA8 and no depth or stencil, keeps its context across
            // pauses, and sits at child index 0, beneath the canvas view.
            if (this.glView == null) {
                SceneRenderer scene = new SceneRenderer(this.renderState, new FrameStats(this));
                GLSurfaceView surface = new GLSurfaceView(this.getContext());
                surface.setEGLContextClientVersion(2);
                surface.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
                surface.setPreserveEGLContextOnPause(true);
                surface.setRenderer(scene);
                surface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                surface.setVisibility(View.GONE);

                this.renderer = scene;
                this.glView = surface;
                this.addView(surface, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            this.canvasView.setVisibility(View.GONE);
            if (this.glView.getVisibility() != View.VISIBLE) {
                this.glView.setVisibility(View.VISIBLE);
            }
            // A stopped view stays paused until start resumes it.
            if (this.running) {
                this.glView.onResume();
            }
        } else {
            // Returning to the canvas pauses and hides the GL view only if it was visible, so a
            // repeat switch does not pause it again.
            this.canvasView.setVisibility(View.VISIBLE);
            if (this.glView != null && this.glView.getVisibility() == View.VISIBLE) {
                this.glView.onPause();
                this.glView.setVisibility(View.GONE);
            }
            this.canvasView.invalidate();
        }
    }

    public final void setPaletteIndex(int index) {
        // Same wrapping as setEngineIndex; with three palettes, 4 gives 1 and -1 gives 2.
        this.paletteIndex = ((index % PALETTES.size()) + PALETTES.size()) % PALETTES.size();
        this.applyPalette();
        // Only the canvas engine needs an explicit redraw here.
        if (this.engineIndex == 0) {
            this.canvasView.invalidate();
        }
    }

    public final void setPlaybackPaused(boolean paused) {
        this.playbackPaused = paused;
    }

    public final void setVfdGridEnabled(boolean enabled) {
        this.vfdGridEnabled = enabled;
        // The grid setting only triggers a redraw on the canvas engine.
        if (this.engineIndex == 0) {
            this.canvasView.invalidate();
        }
    }
}
