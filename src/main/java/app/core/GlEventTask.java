package app.core;

import android.opengl.GLES20;

import com.prilavex.tv.SpectrumView;

/** Work queued onto a GLSurfaceView's GL thread. */
public final class GlEventTask implements Runnable {
    public final int kind;
    public final Object target;

    public GlEventTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                // The view left its window: free the renderer's programs and buffers.
                // onSurfaceCreated builds them again if it comes back.
                SceneRenderer r = ((SpectrumView) target).renderer;
                GLES20.glDeleteProgram(r.particleProgram);
                GLES20.glDeleteProgram(r.ribbonProgram);
                GLES20.glDeleteProgram(r.gridProgram);
                int[] buffers = {r.particleVbo, r.lineVbo, r.waveVboA, r.waveVboB, r.cylinderVbo,
                        r.cylinderIndexVbo};
                GLES20.glDeleteBuffers(6, buffers, 0);
                r.particleProgram = r.ribbonProgram = r.gridProgram = 0;
                r.particleVbo = r.lineVbo = r.waveVboA = r.waveVboB = r.cylinderVbo = r.cylinderIndexVbo = 0;
                break;
            }
        }
    }
}
