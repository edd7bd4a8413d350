package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.prilavex.tv.SpectrumView;

/**
 * Engine 0: 16 vertical bars filled with the palette gradient, cut into VFD segments while the grid
 * is on. The owner invalidates it each frame.
 */
public final class SpectrumCanvasView extends View {
    public final SpectrumView owner;

    public SpectrumCanvasView(SpectrumView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view height, so it can only be built once the height is known.
        owner.barState.height = h;
        owner.applyPalette();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        SpectrumBarState bars = owner.barState;
        int h = getHeight();
        float slot = getWidth() / 16f;
        float barWidth = slot * 0.7f;
        // 32 segments over the full height, a quarter of each left dark as the gap.
        float pitch = h / 32f;
        float gap = pitch * 0.25f;
        for (int i = 0; i < 16; i++) {
            double level = CompatUtils.clamp(bars.levels[i], 0.0, 1.0);
            float left = i * slot + (slot - barWidth) / 2f;
            float right = left + barWidth;
            if (!owner.vfdGridEnabled) {
                canvas.drawRect(left, (float) (h - level * h), right, h, bars.paint);
                continue;
            }
            int lit = (int) Math.round(level * 32);
            for (int s = 0; s < lit; s++) {
                float bottom = h - s * pitch;
                canvas.drawRect(left, bottom - pitch + gap, right, bottom, bars.paint);
            }
        }
    }
}
