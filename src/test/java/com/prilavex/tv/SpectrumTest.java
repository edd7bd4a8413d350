/*
 * Drives the spectrum views of a started MainActivity through AppHarness, feeding raw spectrum
 * messages with setSpectrumData and stepping frames with AppHarness.idle. The tests then read the
 * view's fields: levels, smoothedLevels, renderState, barState, and the SceneRenderer's outputs.
 * Smoothing is checked against an exponential half-life formula. Canvas bars are checked rect by
 * rect through Robolectric's ShadowCanvas. Palette and engine switching are checked through D-pad
 * keys and shared preferences, and idle detection through paused, silent frames.
 */
package com.prilavex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;
import app.core.EngineMode;
import app.core.SceneRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** The spectrum visualiser: smoothing, canvas bars, palettes and engines, the GL renderer, idle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SpectrumTest {
    /** A spectrum message: 4 header levels, 2 spare bytes, then the 16 bands (offset 6). */
    private static byte[] message(int[] header, int[] bands) {
        byte[] m = new byte[22];
        for (int i = 0; i < 4; i++) {
            m[i] = (byte) header[i];
        }
        for (int i = 0; i < 16; i++) {
            m[6 + i] = (byte) bands[i];
        }
        return m;
    }

    private static int[] bands(int... values) {
        int[] b = new int[16];
        for (int i = 0; i < 16; i++) {
            // Values repeat cyclically, so bands(255, 255, 128, 255) puts 128 at bands 2, 6, 10
            // and 14, and bands(255, 128, 17) ends with 255 at band 15.
            b[i] = values[i % values.length];
        }
        return b;
    }

    private static void frames(int n, long ms) {
        for (int i = 0; i < n; i++) {
            AppHarness.idle(ms);
        }
    }

    /** One frame, checking each band moved toward its target with the given half-life. */
    private static void checkFrame(SpectrumView v, double halfLifeMs) {
        // Cloned so the values from before the frame survive even if the frame writes into the
        // same array.
        double[] before = v.smoothedLevels.clone();
        long t0 = v.lastFrameTime;
        // t0 > 0 requires that a frame has already run, and the wait of up to 1000 ms ends once
        // the next frame stamps a new time.
        assertTrue(t0 > 0 && AppHarness.waitFor(() -> v.lastFrameTime != t0, 1000));
        // The frame times are divided by 1e6 to get milliseconds, the unit the half-life is given
        // in.
        double dt = (v.lastFrameTime - t0) / 1e6;
        for (int i = 0; i < 16; i++) {
            // The gap to the target halves every half-life: with dt = 16 and a half-life of 14,
            // 2^(-16/14) ≈ 0.45 of the gap is left.
            double expected = v.levels[i] + Math.pow(2, -dt / halfLifeMs) * (before[i] - v.levels[i]);
            assertEquals("band " + i, expected, v.smoothedLevels[i], 1e-9);
        }
    }

    private static void key(MainActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void levelsRiseFastFallSlowlyAndHeaderLevelsReachRenderState() {
        MainActivity a = AppHarness.start();
        SpectrumView v = a.miniSpectrumView;
        frames(3, 16);
        // The header bytes map to levels by dividing by 255, so 51, 102, 153 and 204 give 0.2,
        // 0.4, 0.6 and 0.8.
        v.setSpectrumData(6, message(new int[] {51, 102, 153, 204}, bands(255, 128, 17)));
        assertEquals(0.2f, v.renderState.headerLevel0, 1e-6);
        assertEquals(0.4f, v.renderState.headerLevel1, 1e-6);
        assertEquals(0.6f, v.renderState.headerLevel2, 1e-6);
        assertEquals(0.8f, v.renderState.headerLevel3, 1e-6);

        // Rising uses a 14 ms half-life, so band 0 goes from near 0 toward 1.0 (byte 255) and
        // covers about 55 % of the way in a 16 ms frame.
        checkFrame(v, 14);
        assertTrue("rises past half in one frame", v.smoothedLevels[0] > 0.5);
        // The bar state holds exactly the smoothed values, hence a tolerance of 0.
        assertArrayEquals(v.smoothedLevels, v.barState.levels, 0);
        // Ten more frames bring band 0 close to 1 before the fall is measured.
        frames(10, 16);

        v.setSpectrumData(6, new byte[22]);
        assertEquals(0f, v.renderState.headerLevel0, 0);
        // Falling uses a 165 ms half-life, so from about 1 a 16 ms frame leaves 2^(-16/165) ≈
        // 0.93.
        checkFrame(v, 165);
        assertTrue("falls slowly", v.smoothedLevels[0] > 0.9);

        // Without the header bytes only the bands present are written.
        v.setSpectrumData(0, new byte[] {(byte) 255});
        assertEquals(1.0, v.levels[0], 0);
        // Band 1 is still 0 from the all-zero message above, not written now.
        assertEquals(0.0, v.levels[1], 0);
        // With offset 0 the header levels are not touched and keep the 0 set by the zero message.
        assertEquals(0f, v.renderState.headerLevel0, 0);
    }

    @Test
    public void canvasEngineDrawsSixteenGradientBarsCutIntoSegments() {
        MainActivity a = AppHarness.start();
        SpectrumView v = a.miniSpectrumView;
        // Bands 2, 6, 10 and 14 about half high, the rest full.
        v.setSpectrumData(6, message(new int[4], bands(255, 255, 128, 255)));
        // Twenty 16 ms frames let the smoothed levels settle near their targets before drawing.
        frames(20, 16);
        // 320 x 320: slot 20 px, bar 14 px at x = 20i+3..20i+17, segment pitch 10 px with a 2.5 px gap.
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 320);

        ShadowCanvas c = draw(v);
        // 32 segments of 10 px fill 320 px: 12 full bars × 32 plus the 4 half bars × 16 gives 448
        // rects.
        assertEquals(12 * 32 + 4 * 16, c.getRectPaintHistoryCount());
        // Rects come bar by bar from the bottom up, so rect 0 is the lowest segment of bar 0,
        // spanning 312.5 to 320 below its 2.5 px gap.
        ShadowCanvas.RectPaintHistoryEvent first = c.getDrawnRect(0);
        assertEquals(3f, first.left, 1e-3);
        assertEquals(17f, first.right, 1e-3);
        assertEquals("segment gap", 312.5f, first.top, 1e-3);
        assertEquals(320f, first.bottom, 1e-3);
        // Rect 31 is the top segment of bar 0: 0 plus the 2.5 px gap.
        assertEquals(2.5f, c.getDrawnRect(31).top, 1e-3);
        // Rect 79 is the 16th segment of bar 2 (after 64 rects for bars 0 and 1), and 320 - 16 ×
        // 10 + 2.5 = 162.5.
        assertEquals("half bar", 162.5f, c.getDrawnRect(64 + 15).top, 1e-3);
        // Bar 2 starts at 20 × 2 + 3 = 43.
        assertEquals(43f, c.getDrawnRect(64).left, 1e-3);
        Paint paint = first.paint;
        assertNotNull(paint.getShader());
        assertEquals(v.getCurrentPalette().shadowColor, v.barState.gradientColors[0]);
        assertEquals(Color.WHITE, v.barState.gradientColors[4]);

        // Without the grid each bar is one full-height rect, 16 in all.
        v.setVfdGridEnabled(false);
        c = draw(v);
        assertEquals(16, c.getRectPaintHistoryCount());
        assertEquals(0f, c.getDrawnRect(0).top, 1e-3);
        assertEquals(320f, c.getDrawnRect(0).bottom, 1e-3);

        Shader before = paint.getShader();
        a.cyclePalette(1, false);
        assertEquals(v.getCurrentPalette().shadowColor, v.barState.gradientColors[0]);
        // Changing the palette gives the bar paint a new shader object.
        assertNotSame(before, draw(v).getDrawnRect(0).paint.getShader());
    }

    /**
     * Draws only the canvas child into a bitmap the size of the view, so the ShadowCanvas records
     * just the bar rects.
     */
    private static ShadowCanvas draw(SpectrumView v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.canvasView.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void palettesAndEnginesWrapAndGlViewIsMadeOnce() {
        MainActivity a = AppHarness.start();
        a.showFullSpectrum();
        SpectrumView full = a.fullSpectrumView;
        // Up steps back from palette 0 to the last; down wraps forward to 0. The mini view follows.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // Three palettes: up from index 0 lands on index 2, and the choice is stored under
        // palette_index.
        assertEquals(2, full.paletteIndex);
        assertEquals(2, a.miniSpectrumView.paletteIndex);
        assertSame(SpectrumView.PALETTES.get(2), full.renderState.palette);
        assertEquals(2, a.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).getInt("palette_index", -1));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, full.paletteIndex);
        assertEquals(0, a.miniSpectrumView.paletteIndex);

        // The GL view is made lazily, only when a GL engine is first chosen.
        assertNull(full.glView);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Centre steps the engine index: 0 is the canvas CLASSIC_VFD, 1 STARSHIP_DRIVE, and 3
        // CYLINDER_WATERFALL.
        GLSurfaceView gl = full.glView;
        assertNotNull(gl);
        assertSame(EngineMode.STARSHIP_DRIVE, full.renderState.engineMode);
        assertEquals(View.VISIBLE, gl.getVisibility());
        assertEquals(View.GONE, full.canvasView.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(EngineMode.CYLINDER_WATERFALL, full.renderState.engineMode);
        // Later GL engines reuse the same GLSurfaceView, so the view holds only the canvas and one
        // GL child.
        assertSame(gl, full.glView);
        assertEquals(2, full.getChildCount());
        assertEquals(3, a.getSharedPreferences("prilavex_tv_prefs", Context.MODE_PRIVATE).getInt("spectrum_engine", -1));

        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // From engine 3, centre wraps back to 0, which shows the canvas again and hides the GL
        // view.
        assertEquals(0, full.engineIndex);
        assertSame(EngineMode.CLASSIC_VFD, full.renderState.engineMode);
        assertEquals(View.VISIBLE, full.canvasView.getVisibility());
        assertEquals(View.GONE, gl.getVisibility());

        full.setEngineIndex(-1);
        // A negative index wraps to the last engine.
        assertEquals(3, full.engineIndex);
        // Engine keys act only on the full view; the mini view never makes a GL view.
        assertNull(a.miniSpectrumView.glView);
    }

    @Test
    public void sceneRendererRunsEachModeAndFeedsMeasuredFps() {
        MainActivity a = AppHarness.start();
        a.showFullSpectrum();
        SpectrumView v = a.fullSpectrumView;
        v.setEngineIndex(1);
        SceneRenderer r = v.renderer;
        v.setSpectrumData(6, message(new int[] {200, 100, 0, 0}, bands(255, 90)));
        frames(10, 16);
        // The surface callbacks are called directly with null GL objects and a 1920 × 1080 size.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1920, 1080);

        for (int mode = 0; mode < 4; mode++) {
            v.setEngineIndex(mode);
            AppHarness.idle(16);
            r.onDrawFrame(null);
            // Mode 0 is drawn by the canvas, so the renderer's band values are checked only for
            // the GL modes.
            if (mode != 0) {
                assertArrayEquals(v.smoothedLevels, r.bandValues, 1e-12);
            }
            if (mode == 2) {
                // Header 200/255 ≈ 0.78 gives a left-channel gain of about 0.75 + 0.70 × 0.78 ≈
                // 1.30 on band 0.
                float left = 0.75f + 0.70f * v.renderState.headerLevel0;
                assertEquals(left * (float) r.bandValues[0], r.leftBands[0], 1e-6);
            }
        }
        assertTrue(r.ringAngle > 0);
        assertArrayEquals(v.renderState.waterfall.heights, r.heightMap, 0);

        // 40 ms between frames is 25 fps, averaged in at 8 %; a 300 ms stall is left out.
        float before = v.measuredFps;
        AppHarness.idle(40);
        r.onDrawFrame(null);
        // A moving average, for example 60 fps before gives 60 × 0.92 + 2 = 57.2.
        assertEquals(before * 0.92f + 25f * 0.08f, v.getMeasuredFps(), 1e-3);
        before = v.measuredFps;
        AppHarness.idle(300);
        r.onDrawFrame(null);
        assertEquals(before, v.getMeasuredFps(), 0);
    }

    @Test
    public void pausedAndSilentForFiveSecondsTurnsIdle() {
        MainActivity a = AppHarness.start();
        SpectrumView v = a.miniSpectrumView;
        v.setPlaybackPaused(true);
        // 46 frames of 100 ms is 4.6 s paused, still under five seconds, so not idle.
        frames(46, 100);
        assertFalse(v.renderState.idle);
        // Eight more frames reach 5.4 s, past the five-second limit.
        frames(8, 100);
        assertTrue(v.renderState.idle);

        v.setPlaybackPaused(false);
        AppHarness.idle(100);
        assertFalse("playing again", v.renderState.idle);

        // Paused but with sound: never idle.
        v.setPlaybackPaused(true);
        // Band level 40/255 is not silence, so sixty 100 ms frames (6 s) paused still do not turn
        // idle.
        v.setSpectrumData(6, message(new int[4], bands(40)));
        frames(60, 100);
        assertFalse(v.renderState.idle);
    }
}
