/*
 * Draws one of several animated OpenGL ES 2.0 scenes into a GLSurfaceView, driven by band levels
 * and scalar levels held in a shared RenderState. onSurfaceCreated has to run first: it compiles
 * three shader programs, looks up their attribute and uniform locations, creates six buffer
 * objects, uploads the fixed particle and index data, and reserves space for geometry that changes
 * each frame. Each onDrawFrame measures the frame time and copies the shared levels under the
 * state's lock. It then picks a branch by the engine mode's ordinal, rebuilds ribbon, wave-strip
 * or cylinder-mesh vertices on the CPU into reusable arrays, copies them into direct buffers,
 * uploads them with glBufferSubData and draws. onSurfaceChanged keeps the viewport and the aspect
 * ratio that every shader uses up to date.
 */
package app.core;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds all GL handles, per-frame scratch arrays and animation phases as instance state; every
 * method that issues GL calls needs the context created for onSurfaceCreated to be current on the
 * calling thread.
 */
public final class SceneRenderer implements GLSurfaceView.Renderer {
    /**
     * The mesh has 2 × 32 = 64 rows of 64 vertices, 4096 vertices in all; the waterfall branch
     * fills exactly this many per frame.
     */
    private static final int CYLINDER_RINGS_PER_HALF = 32;
    private static final int CYLINDER_RING_SEGMENTS = 64;
    private static final int CYLINDER_BANDS = 16;
    /**
     * Seven floats per mesh vertex: position xyz, height and row energy, then column index and row
     * delay, which the grid shader uses as grid coordinates.
     */
    private static final int CYLINDER_STRIDE_FLOATS = 7;
    private static final int CYLINDER_STRIDE_BYTES = CYLINDER_STRIDE_FLOATS * 4;
    private static final int CYLINDER_VERTICES_PER_HALF = CYLINDER_RINGS_PER_HALF * CYLINDER_RING_SEGMENTS;
    private static final int CYLINDER_TOTAL_VERTICES = CYLINDER_VERTICES_PER_HALF * 2;
    /**
     * Quads lie between 63 adjacent row pairs, 64 per row with wrap-around, two triangles each: 63
     * × 64 × 6 = 24192 indices, all below 4096, so unsigned shorts hold them.
     */
    private static final int CYLINDER_INDEX_COUNT = (CYLINDER_RINGS_PER_HALF * 2 - 1) * CYLINDER_RING_SEGMENTS * 6;

    /**
     * Points along each wave strip; each point emits two vertices, so a strip has 384 vertices and
     * 2304 floats.
     */
    private static final int WAVE_SEGMENTS = 192;

    /**
     * Most ribbon vertices one frame can hold; the ring branch needs at most 2328 (128 ring
     * segments, 4 pulses of 48 segments and two arcs of 34 segments, six vertices each).
     */
    private static final int LINE_CAPACITY = 2600;

    /**
     * Must equal the number of particles generated in onSurfaceCreated, since the draw call reads
     * this many five-float vertices from the static buffer.
     */
    private static final int PARTICLE_COUNT = 180;

    /**
     * GLES20 upload calls read from direct storage in native byte order; four bytes per float.
     */
    public static FloatBuffer allocFloatBuffer(int floatCount) {
        return ByteBuffer.allocateDirect(floatCount * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    public final RenderState visualState;
    public final FrameStats fpsCounter;

    /**
     * Locations start at -1 and are filled by glGetAttribLocation and glGetUniformLocation in
     * onSurfaceCreated.
     */
    public int particleProgram;
    public int particlePosLoc = -1;
    public int particleMetaLoc = -1;
    public int particleAspectLoc = -1;
    public int particleTravelLoc = -1;
    public int particleDepthSpanLoc = -1;
    public int particleNearZLoc = -1;
    public int particlePointScaleLoc = -1;
    public int particleBassLoc = -1;
    public int particleFogLoc = -1;
    public int particleColMidLoc = -1;
    public int particleColPeakLoc = -1;

    public int ribbonProgram;
    public int ribbonPosLoc = -1;
    public int ribbonDataLoc = -1;
    public int ribbonAspectLoc = -1;
    public int ribbonFogLoc = -1;
    public int ribbonColLowLoc = -1;
    public int ribbonColMidLoc = -1;
    public int ribbonColPeakLoc = -1;

    public int gridProgram;
    public int gridPosLoc = -1;
    public int gridDataLoc = -1;
    public int gridCellLoc = -1;
    public int gridAspectLoc = -1;
    public int gridFogLoc = -1;
    public int gridColLowLoc = -1;
    public int gridColMidLoc = -1;
    public int gridColPeakLoc = -1;

    /**
     * Buffer object names from a single glGenBuffers call; only the particle and index buffers get
     * fixed contents, and the others are rewritten in their branch every frame.
     */
    public int particleVbo;
    public int lineVbo;
    public int waveVboA;
    public int waveVboB;
    public int cylinderVbo;
    public int cylinderIndexVbo;

    /**
     * Zero means there is no previous frame, which makes the next onDrawFrame use a default 1/60 s
     * step.
     */
    public long lastFrameNanos;

    /**
     * Animation phases are advanced by dt and wrapped: ringAngle, orbitAngle, tiltAngle and
     * waterfallPhase by 2π, spinAngle by 18 to match the particle depth span.
     */
    public float ringAngle;
    public float spinAngle;
    /**
     * pulseTimer is a cooldown in seconds; pulseIndex is the next slot of the four-slot pulse ring
     * to overwrite.
     */
    public float pulseTimer;
    public int pulseIndex;
    /**
     * Snapshot of visualState.levels, taken under the lock each frame.
     */
    public final double[] bandValues = new double[CYLINDER_BANDS];
    /**
     * 16 × 16 × 16 = 4096 floats, which the waterfall branch reads as 64 ring-buffer rows of 64
     * heights.
     */
    public final float[] heightMap = new float[CYLINDER_BANDS * CYLINDER_BANDS * 16];
    /**
     * Energy per waterfall row, one entry for each of the 64 ring-buffer rows.
     */
    public final float[] columnEnergy = new float[CYLINDER_RING_SEGMENTS];
    /**
     * Per-band weights for the left and right wave strips, rebuilt each frame from bandValues.
     */
    public final float[] leftBands = new float[CYLINDER_BANDS];
    public final float[] rightBands = new float[CYLINDER_BANDS];
    /**
     * CPU staging arrays paired with the direct buffers below: geometry is written here first and
     * then bulk-copied, at six floats per ribbon or wave vertex and seven per mesh vertex.
     */
    public final float[] lineVerts = new float[LINE_CAPACITY * 6];
    public final float[] waveVertsA = new float[WAVE_SEGMENTS * 6 * 2];
    public final float[] waveVertsB = new float[WAVE_SEGMENTS * 6 * 2];
    public final float[] meshVerts = new float[CYLINDER_TOTAL_VERTICES * CYLINDER_STRIDE_FLOATS];
    public final FloatBuffer lineVertBuf = allocFloatBuffer(LINE_CAPACITY * 6);
    public final FloatBuffer waveBufA = allocFloatBuffer(WAVE_SEGMENTS * 6 * 2);
    public final FloatBuffer waveBufB = allocFloatBuffer(WAVE_SEGMENTS * 6 * 2);
    public final FloatBuffer meshBuf = allocFloatBuffer(meshVerts.length);
    /**
     * cos and sin of i × 2π/64; the ring branch uses the first pair and the waterfall mesh the
     * second, and both pairs hold the same values.
     */
    public final float[] cosTable = new float[CYLINDER_RING_SEGMENTS];
    public final float[] sinTable = new float[CYLINDER_RING_SEGMENTS];
    public final float[] meshCosTable = new float[CYLINDER_RING_SEGMENTS];
    public final float[] meshSinTable = new float[CYLINDER_RING_SEGMENTS];
    /**
     * Four pulse slots: pulseAngles holds each pulse's growing radius factor and pulseStrengths
     * its fading strength, and a slot at or below strength 0.01 is inactive.
     */
    public final float[] pulseAngles = new float[4];
    public final float[] pulseStrengths = new float[4];

    public float orbitAngle;
    public float tiltAngle;
    public float waterfallPhase;

    /**
     * Starting at 1 keeps aspect and point sizes finite before onSurfaceChanged runs.
     */
    public int viewWidth = 1;
    public int viewHeight = 1;
    public float aspect = 16f / 9f;

    /**
     * Palette colors as 0..1 RGB, refreshed at the start of each drawn frame and passed to the
     * shaders as low, mid and peak colors.
     */
    public final float[] colorPrimary = new float[3];
    public final float[] colorSecondary = new float[3];
    public final float[] colorAccent = new float[3];

    /**
     * Fills only the trigonometry tables; there are no GL calls here, so construction needs no GL
     * context.
     */
    public SceneRenderer(RenderState visualState, FrameStats fpsCounter) {
        this.visualState = visualState;
        this.fpsCounter = fpsCounter;
        for (int i = 0; i < CYLINDER_RING_SEGMENTS; i++) {
            // Example: i = 16 gives the angle π/2, so cosTable[16] ≈ 0 and sinTable[16] = 1.
            double angle = i * 6.2831855f / CYLINDER_RING_SEGMENTS;
            cosTable[i] = (float) Math.cos(angle);
            sinTable[i] = (float) Math.sin(angle);
        }
        for (int i = 0; i < CYLINDER_RING_SEGMENTS; i++) {
            double angle = i * 6.2831855f / CYLINDER_RING_SEGMENTS;
            meshCosTable[i] = (float) Math.cos(angle);
            meshSinTable[i] = (float) Math.sin(angle);
        }
    }

    /**
     * Allocates byteSize bytes of uninitialized storage (null data) so later glBufferSubData calls
     * can write into it; writing past this size is a GL error. The array-buffer binding is reset
     * to 0 afterwards.
     */
    public static void reserveVertexBuffer(int vbo, int byteSize) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, byteSize, null, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Compiles both stages, links them, and releases the shader objects right after linking; GL
     * keeps attached shaders alive until the program itself is deleted. A failed link deletes the
     * program and throws IllegalStateException with the info log, so onSurfaceCreated stops at the
     * first bad program.
     */
    public static int createProgram(String vertexSrc, String fragmentSrc) {
        int vs = compileShader(vertexSrc, GLES20.GL_VERTEX_SHADER);
        int fs = compileShader(fragmentSrc, GLES20.GL_FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("GLSL link error: " + log);
        }
        return program;
    }

    /**
     * Returns a compiled shader handle. When GL_COMPILE_STATUS is 0 it deletes the shader and
     * throws IllegalStateException with the compiler log.
     */
    public static int compileShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("GLSL compile error: " + log);
        }
        return shader;
    }

    /**
     * Splits a packed ARGB int into 0..1 floats and drops alpha; for example 0xFF336699 gives 0.2,
     * 0.4, 0.6.
     */
    public static void colorToRgb(int argb, float[] out) {
        out[0] = Color.red(argb) / 255f;
        out[1] = Color.green(argb) / 255f;
        out[2] = Color.blue(argb) / 255f;
    }

    /**
     * Writes one six-float vertex (position, edge side, energy, and zero in the last slot) and
     * returns the offset just past it, so calls can be chained. The ribbon shader reads the edge
     * as vEdge and the energy as vEnergy.
     */
    public static int putPointVertex(float[] out, int offset, float x, float y, float z,
                                     float edge, float energy) {
        out[offset++] = x;
        out[offset++] = y;
        out[offset++] = z;
        out[offset++] = edge;
        out[offset++] = energy;
        out[offset++] = 0f;
        return offset;
    }

    /**
     * Advances a 32-bit xorshift generator with shifts 13, 17 and 5 and stores the new state back
     * into r. The top 24 bits divided by 2^24 give a float in [0, 1). A zero state would stay zero
     * forever, so the generator needs a nonzero seed.
     */
    public static final float u01(XorShiftRng r) {
        int x = r.state;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        r.state = x;
        return (((x >>> 8) & 0xFFFFFF)) / 16777216f;
    }

    /**
     * Fills out with WAVE_SEGMENTS vertex pairs forming a triangle strip along a three-turn helix
     * (theta spans 6π plus streamPhase) whose radius follows the interpolated band level. Each
     * point is rotated by the orbit angle (cosY, sinY) and then the tilt (cosX, sinX), pushed 3.15
     * units forward, and split into two edge vertices whose spacing grows with the band level.
     * laneSign shifts x and offsets z, so the two strips separate.
     */
    public final void buildWaveStrip(float[] out, float streamPhase, float laneSign,
                                     float[] bands, float sag, float lift, float micro,
                                     float cosY, float sinY, float cosX, float sinX) {
        int offset = 0;
        for (int i = 0; i < WAVE_SEGMENTS; i++) {
            // t runs from 0 to 1 inclusive along the strip.
            float t = i / (float) (WAVE_SEGMENTS - 1);
            float theta = 18.849556f * t + streamPhase;
            // Linear interpolation between neighbouring bands: t = 0.5 gives bf = 7.5, so b0 = 7,
            // b1 = 8 and g is their average; at t = 1, b0 = 15 and b1 stays 15.
            float bf = t * (CYLINDER_BANDS - 1);
            int b0 = CompatUtils.clamp((int) bf, 0, CYLINDER_BANDS - 1);
            int b1 = Math.min(CYLINDER_BANDS - 1, b0 + 1);
            float bt = bf - b0;
            float g = bands[b0] * (1f - bt) + bands[b1] * bt;
            double archAngle = t * Math.PI;
            // sin(πt) rises from 0 at the ends to 1 in the middle; the 0.18 floor keeps the strip
            // ends from collapsing onto the axis.
            float arch = (float) Math.sin(archAngle);
            if (arch < 0.18f) arch = 0.18f;
            // Radius is the arch-scaled lift, plus a sag term never below 0.45 × sag, plus a
            // ripple driven by orbitAngle and scaled by micro and the band level; it is floored at
            // 0.1.
            float wave = arch * lift + (0.55f * arch + 0.45f) * sag
                    + (float) Math.sin((orbitAngle * 4f) + (theta * 3.5f)) * micro * g;
            if (wave < 0.1f) wave = 0.1f;
            float x = (float) Math.cos(theta) * wave;
            x += laneSign * lift * 0.25f * (float) Math.sin(archAngle);
            float y = (float) Math.sin(theta) * wave;
            float z = 0.18f * g * laneSign + (t - 0.5f) * 2.15f;
            // Rotation about the vertical axis by orbitAngle, then a tilt about x; pz becomes the
            // depth that the shader divides by.
            float px = y * sinY + x * cosY;
            float py = y * cosY + -x * sinY;
            float screenY = z * cosX - py * sinX;
            float pz = py * cosX + z * sinX + 3.15f;
            // Half-width of the strip: 0.022 at silence, 0.05 at g = 1.
            float width = 0.028f * g + 0.022f;
            // Offset the two strip edges perpendicular to the projected strip direction
            float ty = (float) Math.cos(theta) * sinY + -(float) Math.sin(theta) * cosY;
            // (ox, oy) is the vector (-0.35, ty) scaled to length width, at right angles to (ty,
            // 0.35).
            float len = (float) Math.sqrt(ty * ty + 0.122499995f);
            if (len < 0.0001f) len = 0.0001f;
            float ox = -0.35f / len * width;
            float oy = ty / len * width;
            // Energy for the fragment shader, kept within 0.15..1.35 so silent bands stay faintly
            // visible.
            float bright = CompatUtils.clamp(g * 0.95f + 0.3f, 0.15f, 1.35f);
            // Edge values -1 and +1 let the shader's exp(-edge²) glow peak along the middle of the
            // strip.
            offset = putPointVertex(out, offset, px - ox, screenY - oy, pz, -1f, bright);
            offset = putPointVertex(out, offset, px + ox, screenY + oy, pz, 1f, bright);
        }
    }

    /**
     * Draws the static particle field as GL_POINTS with the particle program. travelZ scrolls
     * particle depth modulo 18 in the shader, nearZ is the closest depth, pointSize scales sprite
     * size, and fog sets the fade by depth. The stride is five floats: position xyz, then size
     * factor and phase.
     */
    public final void drawParticles(float travelZ, float nearZ, float pointSize, float bass, float fog) {
        GLES20.glUseProgram(particleProgram);
        GLES20.glUniform1f(particleAspectLoc, aspect);
        GLES20.glUniform1f(particleTravelLoc, travelZ);
        // Must match the 0..18 range of generated particle depths and the modulo-18 wrap of
        // spinAngle, so the field loops without a jump.
        GLES20.glUniform1f(particleDepthSpanLoc, 18f);
        GLES20.glUniform1f(particleNearZLoc, nearZ);
        GLES20.glUniform1f(particlePointScaleLoc, pointSize);
        GLES20.glUniform1f(particleBassLoc, bass);
        GLES20.glUniform1f(particleFogLoc, fog);
        GLES20.glUniform3fv(particleColMidLoc, 1, colorSecondary, 0);
        GLES20.glUniform3fv(particleColPeakLoc, 1, colorAccent, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, particleVbo);
        GLES20.glEnableVertexAttribArray(particlePosLoc);
        GLES20.glVertexAttribPointer(particlePosLoc, 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
        GLES20.glEnableVertexAttribArray(particleMetaLoc);
        GLES20.glVertexAttribPointer(particleMetaLoc, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);

        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, PARTICLE_COUNT);

        GLES20.glDisableVertexAttribArray(particlePosLoc);
        GLES20.glDisableVertexAttribArray(particleMetaLoc);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Shared draw path for ribbons and wave strips: binds vbo, maps the six-float layout to aPos
     * (xyz) and aData (edge, energy, zero), and draws vertexCount vertices with the given
     * primitive mode. Attributes and the binding are disabled again so the next draw starts from a
     * clean state.
     */
    public final void drawLines(int vbo, int vertexCount, float fog, int mode) {
        GLES20.glUseProgram(ribbonProgram);
        GLES20.glUniform1f(ribbonAspectLoc, aspect);
        GLES20.glUniform1f(ribbonFogLoc, fog);
        GLES20.glUniform3fv(ribbonColLowLoc, 1, colorPrimary, 0);
        GLES20.glUniform3fv(ribbonColMidLoc, 1, colorSecondary, 0);
        GLES20.glUniform3fv(ribbonColPeakLoc, 1, colorAccent, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glEnableVertexAttribArray(ribbonPosLoc);
        GLES20.glVertexAttribPointer(ribbonPosLoc, 3, GLES20.GL_FLOAT, false, 6 * 4, 0);
        GLES20.glEnableVertexAttribArray(ribbonDataLoc);
        GLES20.glVertexAttribPointer(ribbonDataLoc, 3, GLES20.GL_FLOAT, false, 6 * 4, 3 * 4);

        GLES20.glDrawArrays(mode, 0, vertexCount);

        GLES20.glDisableVertexAttribArray(ribbonPosLoc);
        GLES20.glDisableVertexAttribArray(ribbonDataLoc);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Appends one ribbon quad from a to b, as two triangles (six vertices), to lineVerts at slot
     * vertexCount and returns the new count. The offset uses only x and y, so width is measured
     * before projection and each end keeps its own depth. When six more vertices would exceed
     * LINE_CAPACITY, the segment is dropped and the count is returned unchanged.
     */
    public final int addRibbonSegment(int vertexCount, float ax, float ay, float az,
                                      float bx, float by, float bz, float width, float energy) {
        if (vertexCount + 6 > LINE_CAPACITY) return vertexCount;
        float dx = bx - ax;
        float dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Keeps a zero-length segment finite: its normal becomes zero and the quad degenerates to
        // a point.
        if (len < 0.00001f) len = 0.00001f;
        // The normal is the segment direction turned 90 degrees and scaled to width; for example,
        // a to b along +x gives (0, width).
        float nx = (-dy / len) * width;
        float ny = (dx / len) * width;
        int offset = vertexCount * 6;
        // Triangles (a-, a+, b-) and (b-, a+, b+) cover the quad, with edge -1 on one side and +1
        // on the other.
        offset = putPointVertex(lineVerts, offset, ax - nx, ay - ny, az, -1f, energy);
        offset = putPointVertex(lineVerts, offset, ax + nx, ay + ny, az, 1f, energy);
        offset = putPointVertex(lineVerts, offset, bx - nx, by - ny, bz, -1f, energy);
        offset = putPointVertex(lineVerts, offset, bx - nx, by - ny, bz, -1f, energy);
        offset = putPointVertex(lineVerts, offset, ax + nx, ay + ny, az, 1f, energy);
        offset = putPointVertex(lineVerts, offset, bx + nx, by + ny, bz, 1f, energy);
        return vertexCount + 6;
    }

    /**
     * Adds a 25-point arc of radius 1.38 around (cx, 0) from startDeg to endDeg at depth 3, then
     * ten tick marks just outside it, and returns the updated ribbon vertex count (24 + 10 = 34
     * segments). Segments whose position headT along the arc is at or below emphasis are wider and
     * brighter; scrollHead makes headT count from the end instead of the start.
     */
    public final int buildArcStrip(int vertexCount, float cx, float startDeg, float endDeg, float emphasis, boolean scrollHead) {
        float sweep = endDeg - startDeg;
        float radius = 1.38f;
        float startX = 0f;
        float startY = 0f;
        for (int i = 0; i < 25; i++) {
            float t = i / 24f;
            double rad = (sweep * t + startDeg) * 0.017453292519943295;
            float x = (float) Math.cos(rad) * radius + cx;
            // y is negated, so increasing angles run clockwise in GL's y-up clip space.
            float y = -(float) Math.sin(rad) * radius;
            if (i > 0) {
                // Example: emphasis 0.57 with scrollHead true gives headT = 1 - t, so the segments
                // from t ≈ 0.43 to the end are hot.
                float headT = scrollHead ? (1f - t) : t;
                boolean hot = headT <= emphasis;
                float width = hot ? 0.017f : 0.009f;
                float energy = hot ? 0.92f : 0.22f;
                vertexCount = addRibbonSegment(vertexCount, startX, startY, 3f, x, y, 3f, width, energy);
            }
            startX = x;
            startY = y;
        }
        // Tick marks across the arc
        for (int i = 0; i < 10; i++) {
            // Ticks are spaced at i/9 of the sweep, so the first and last land on the arc's ends.
            double rad = (i / 9f * sweep + startDeg) * 0.017453292519943295;
            float cos = (float) Math.cos(rad);
            float sin = -(float) Math.sin(rad);
            float x0 = cos * 1.32f + cx;
            float y0 = sin * 1.32f;
            float x1 = cos * 1.405f + cx;
            float y1 = sin * 1.405f;
            vertexCount = addRibbonSegment(vertexCount, x0, y0, 3f, x1, y1, 3f, 0.008f, 0.4f);
        }
        return vertexCount;
    }

    /**
     * Runs once per frame. The frame is always cleared to black, and nothing more is drawn while
     * visualState.idle is set.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        long nowNanos = SystemClock.elapsedRealtimeNanos();
        float dt;
        // The first frame after surface creation has no previous timestamp, so a nominal 60 Hz
        // step is used.
        if (lastFrameNanos == 0) {
            dt = 1f / 60f;
        } else {
            double dtMs = (nowNanos - lastFrameNanos) / 1_000_000.0;
            // Frame times strictly between 1 and 200 ms feed the FPS counter, and dt is capped at
            // 0.05 s so a stall cannot jump the animation. Example: 16.7 ms records about 59.9 fps
            // with dt = 0.0167; 120 ms records about 8.3 fps but dt = 0.05.
            if (dtMs > 1.0 && dtMs < 200.0) fpsCounter.record((float) (1000.0 / dtMs));
            dt = CompatUtils.clamp((float) (dtMs / 1000.0), 0f, 0.05f);
        }
        lastFrameNanos = nowNanos;

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Clearing happens before this check, so an idle frame shows black rather than the
        // previous image.
        if (visualState.idle) return;

        EngineMode mode = visualState.engineMode;
        Palette pal = visualState.palette;
        // The deep, accent and highlight palette colors become the low, mid and peak shader
        // colors.
        colorToRgb(pal.deepColor, colorPrimary);
        colorToRgb(pal.accentColor, colorSecondary);
        colorToRgb(pal.highlightColor, colorAccent);

        float bass, mid, treble, drive, fog;
        int headOffset;
        float scroll;
        // The levels, scalars and waterfall position are copied in one synchronized block, so the
        // rest of the frame works from a single snapshot; the waterfall heights and energies are
        // copied only when the mode is CYLINDER_WATERFALL.
        synchronized (visualState.lock) {
            for (int i = 0; i < CYLINDER_BANDS; i++) bandValues[i] = visualState.levels[i];
            bass = visualState.bass;
            mid = visualState.mid;
            treble = visualState.treble;
            drive = visualState.average;
            // fog holds visualState.bassOnset; below it drives particle speed and brightness and
            // starts pulses.
            fog = visualState.bassOnset;
            headOffset = visualState.waterfall.head;
            scroll = visualState.stepFraction;
            if (mode == EngineMode.CYLINDER_WATERFALL) {
                System.arraycopy(visualState.waterfall.heights, 0, heightMap, 0, heightMap.length);
                System.arraycopy(visualState.waterfall.energies, 0, columnEnergy, 0, columnEnergy.length);
            }
        }

        // Chooses the scene by the mode's ordinal; an ordinal without a case throws
        // UnknownModeException.
        switch (mode.ordinal()) {
            case 0:
                // This mode draws nothing beyond the cleared frame
                break;
            case 1: {
                FloatBuffer buf = lineVertBuf;
                // The shorter side in pixels scales the particle sprites, so they look the same in
                // portrait and landscape.
                float maxDim = Math.min(viewWidth, viewHeight);
                float[] heights = pulseAngles;
                float[] strengths = pulseStrengths;

                // Particle travel speed grows with bass onset, bass and average level.
                spinAngle = (spinAngle + (12f * fog + (bass * 6.5f + (8.5f * drive + 3.2f))) * dt) % 18f;
                drawParticles(spinAngle, 0.85f, maxDim * 0.095f, 0.6f * fog + bass, 0.14f);

                // The ring turns at 0.32 rad/s at silence, plus up to 0.95 more with the average
                // level.
                ringAngle = (ringAngle + (0.32f + 0.95f * drive) * dt) % (float) (2.0 * Math.PI);
                pulseTimer -= dt;
                // A new pulse starts only when bass onset exceeds 0.15 and the 0.22 s cooldown has
                // run out, and it overwrites the oldest of the four slots. Example: onset 0.9
                // gives strength 0.85 + 0.405 = 1.255, capped to 1.2.
                if (fog > 0.15f && pulseTimer <= 0f) {
                    heights[pulseIndex] = 0.34f;
                    strengths[pulseIndex] = 0.85f + 0.45f * fog;
                    if (strengths[pulseIndex] > 1.2f) strengths[pulseIndex] = 1.2f;
                    pulseIndex = (pulseIndex + 1) % 4;
                    pulseTimer = 0.22f;
                }
                // Active pulses grow outward faster with more bass and fade at 0.68 per second, so
                // a full 1.2 strength lasts about 1.75 s.
                for (int i = 0; i < 4; i++) {
                    if (strengths[i] > 0.01f) {
                        heights[i] += (0.65f + bass * 0.85f) * dt;
                        strengths[i] -= (0.68f * dt);
                        if (strengths[i] < 0f) strengths[i] = 0f;
                    }
                }

                // Base radii of the outer ring and the inner bar ring; each segment's band level
                // adds to them.
                float ring = 0.96f + (0.18f * bass);
                float bars = 0.58f + (0.09f * drive);
                float ringCos = (float) Math.cos(ringAngle);
                float ringSin = (float) Math.sin(ringAngle);

                int n = 0;
                float ax1 = 0f, ay1 = 0f, az1 = 3.0f, ae1 = 0f;
                float ax2 = 0f, ay2 = 0f, az2 = 3.0f, ae2 = 0f;
                // Runs to 64 inclusive with the index wrapped, so the last segment joins back to
                // the first point.
                for (int i = 0; i <= CYLINDER_RING_SEGMENTS; i++) {
                    int ci = i % CYLINDER_RING_SEGMENTS;
                    float ca = cosTable[ci];
                    float sa = sinTable[ci];
                    // Four ring segments share one band: ci × 16 / 64 = ci / 4, so segments 0–3
                    // read band 0 and 60–63 read band 15, and the mask keeps the result inside
                    // 0..15.
                    int band = (ci * CYLINDER_BANDS / CYLINDER_RING_SEGMENTS) & (CYLINDER_BANDS - 1);
                    float mag = (float) bandValues[band];

                    float ringCa = ca * ringCos;
                    float caSa = ca * ringSin;
                    float saRa = sa * ringCos;
                    float saRb = sa * ringSin;

                    float r1 = mag * 0.44f + ring;
                    // The products expand to cos(a + ringAngle) and sin(a + ringAngle) for the
                    // outer ring and to cos(a − ringAngle) and sin(a − ringAngle) for the inner
                    // one, so the two rings turn in opposite directions.
                    float x1 = (ringCa - saRb) * r1;
                    float rot1 = (saRa + caSa) * r1;
                    // The rotated component is split between screen height (0.44) and depth around
                    // z = 3 (0.65), which tilts the ring toward the viewer; the band level also
                    // lifts y.
                    float y1 = mag * 0.18f + rot1 * 0.44f;
                    float z1 = rot1 * 0.65f + 3.0f;
                    float e1 = mag * 0.75f + 0.55f;
                    if (e1 > 1.3f) e1 = 1.3f;

                    float r2 = mag * 0.16f + bars;
                    float x2 = (ringCa + saRb) * r2;
                    float rot2 = (saRa - caSa) * r2;
                    float y2 = rot2 * 0.44f;
                    float z2 = rot2 * 0.55f + 3.0f;
                    float e2 = mag * 0.5f + 0.35f;
                    if (e2 > 1.0f) e2 = 1.0f;

                    // Each segment joins the previous point to the current one, with energy
                    // averaged over both ends.
                    if (i > 0) {
                        n = addRibbonSegment(n, ax1, ay1, az1, x1, y1, z1, 0.022f, (ae1 + e1) * 0.5f);
                        n = addRibbonSegment(n, ax2, ay2, az2, x2, y2, z2, 0.015f, (ae2 + e2) * 0.5f);
                    }
                    ax1 = x1;
                    ay1 = y1;
                    az1 = z1;
                    ae1 = e1;
                    ax2 = x2;
                    ay2 = y2;
                    az2 = z2;
                    ae2 = e2;
                }

                for (int pulse = 0; pulse < 4; pulse++) {
                    float s = strengths[pulse];
                    if (s <= 0.01f) continue;
                    // Each pulse is a 48-segment circle tilted like the rings, with a radius that
                    // starts at 0.34 × 1.45 ≈ 0.49 and grows.
                    float radius = heights[pulse] * 1.45f;
                    float px = 0f;
                    float py = 0f;
                    float pz = 3.0f;
                    for (int seg = 0; seg <= 48; seg++) {
                        // seg % 48 makes the 49th point equal the first, which closes the circle.
                        double ra = seg % 48 * 6.2831855f / 48f;
                        float cx = (float) Math.cos(ra) * radius;
                        float cy = (float) Math.sin(ra) * radius;
                        float x = cx;
                        float y = 0.44f * cy;
                        float z = 3.0f + (0.55f * cy);
                        if (seg > 0) {
                            n = addRibbonSegment(n, px, py, pz, x, y, z, 0.016f, 0.95f * s);
                        }
                        px = x;
                        py = y;
                        pz = z;
                    }
                }

                // Arc emphasis runs from 0.14 at silence to 1 at full bass (left arc) or full
                // treble (right arc).
                float xPosL = 0.14f + (0.86f * bass);
                float xPosR = 0.14f + (0.86f * treble);
                float xPosLf = CompatUtils.clamp(xPosL, 0f, 1f);
                float xPosRf = CompatUtils.clamp(xPosR, 0f, 1f);
                n = buildArcStrip(n, -0.58f, 138f, 222f, xPosLf, true);
                n = buildArcStrip(n, 0.58f, -42f, 42f, xPosRf, false);

                // Only the first n × 6 floats are copied and uploaded, and the position is reset
                // to 0 because glBufferSubData reads from the buffer's current position.
                if (n > 0) {
                    ((Buffer) buf).clear();
                    buf.put(lineVerts, 0, n * 6);
                    ((Buffer) buf).position(0);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineVbo);
                    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, n * 6 * 4, buf);
                    drawLines(lineVbo, n, 0.22f, GLES20.GL_TRIANGLES);
                }
                break;
            }
            case 2: {
                // Orbit speed rises with the average level; the tilt phase turns at a fixed 0.55
                // rad/s.
                orbitAngle = (orbitAngle + (0.75f + 1.95f * drive) * dt) % (float) (2.0 * Math.PI);
                tiltAngle = (tiltAngle + 0.55f * dt) % (float) (2.0 * Math.PI);

                float L = visualState.headerLevel0;
                float R = visualState.headerLevel1;
                float PL = visualState.headerLevel2;
                float PR = visualState.headerLevel3;
                // A combined header level above 0.005 selects stereo handling; otherwise the two
                // lanes are told apart by fixed alternating band weights.
                boolean stereo = (L + R) > 0.005f;

                float sumOdd = 0f;
                float sumEven = 0f;
                for (int i = 0; i < CYLINDER_BANDS; i++) {
                    float m = (float) bandValues[i];
                    // Indices with bit 0 clear (0, 2, 4, …) take the first branch and add to
                    // sumOdd.
                    boolean odd = (i & 1) == 0;
                    if (odd) {
                        sumOdd += m;
                        // In stereo, every band is scaled by its channel's level. Without stereo,
                        // the bands in this branch weigh 1.05 on the left and 0.75 on the right,
                        // and the other bands the reverse.
                        leftBands[i] = (stereo ? (0.75f + 0.70f * L) : 1.05f) * m;
                        rightBands[i] = (stereo ? (0.75f + 0.70f * R) : 0.75f) * m;
                    } else {
                        sumEven += m;
                        leftBands[i] = (stereo ? (0.75f + 0.70f * L) : 0.75f) * m;
                        rightBands[i] = (stereo ? (0.75f + 0.70f * R) : 1.05f) * m;
                    }
                }

                float split;
                if (stereo) {
                    float balance = Math.abs(L - R);
                    float peakBalance = Math.abs(PL - PR);
                    // Example: L 0.6, R 0.4, PL 0.7, PR 0.5 give 0.2 × 1.9 + 0.2 × 0.8 = 0.54.
                    split = CompatUtils.clamp((balance * 1.9f) + (peakBalance * 0.8f), 0f, 1f);
                } else {
                    split = CompatUtils.clamp(Math.abs(sumOdd - sumEven) * 0.32f, 0f, 1f);
                }
                // Shape inputs for buildWaveStrip: sag sets the base radius, lift the arch height
                // and lane spread, micro the ripple amplitude.
                float sag = 0.58f + (0.44f * bass);
                float lift = 0.05f + (0.34f * split) + (0.14f * drive);
                float micro = 0.06f + (0.16f * mid) + (0.24f * treble);

                float cosY = (float) Math.cos(orbitAngle);
                float sinY = (float) Math.sin(orbitAngle);
                // The tilt swings between 0.22 and 0.54 radians as tiltAngle turns.
                float cosX = (float) Math.cos(0.38f + 0.16f * (float) Math.sin(tiltAngle));
                float sinX = (float) Math.sin(0.38f + 0.16f * (float) Math.sin(tiltAngle));

                // The two strips start half a turn apart and use opposite lane signs.
                buildWaveStrip(waveVertsA, 0f, -1f, leftBands, sag, lift, micro, cosY, sinY, cosX, sinX);
                buildWaveStrip(waveVertsB, (float) Math.PI, 1f, rightBands, sag, lift, micro, cosY, sinY, cosX, sinX);

                ((Buffer) waveBufA).clear();
                ((Buffer) waveBufA.put(waveVertsA)).position(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, waveVboA);
                // The direct buffer was filled and rewound just above, so the whole array uploads
                // from position 0.
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, waveVertsA.length * 4, waveBufA);

                ((Buffer) waveBufB).clear();
                ((Buffer) waveBufB.put(waveVertsB)).position(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, waveVboB);
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, waveVertsB.length * 4, waveBufB);

                // Two vertices per point, matching buildWaveStrip's output.
                int waveVerts = WAVE_SEGMENTS * 2;
                drawLines(waveVboA, waveVerts, 0.34f, GLES20.GL_TRIANGLE_STRIP);
                drawLines(waveVboB, waveVerts, 0.34f, GLES20.GL_TRIANGLE_STRIP);
                break;
            }
            case 3: {
                // The tunnel turns slowly, and faster with the average level.
                waterfallPhase = (waterfallPhase + (0.14f + 0.32f * drive) * dt) % (float) (2.0 * Math.PI);
                float streamZ = 2.55f + (0.35f * bass);
                float rotX = (float) Math.cos(waterfallPhase);
                float rotY = (float) Math.sin(waterfallPhase);
                FloatBuffer buf = meshBuf;
                float[] verts = meshVerts;
                int v = 0;
                // Row t reads ring-buffer slot (head + t) mod 64; for example, head 60 and t 5
                // read slot 1.
                for (int t = 0; t < CYLINDER_RING_SEGMENTS; t++) {
                    int srcT = (headOffset + t) % CYLINDER_RING_SEGMENTS;
                    int hSrcBase = srcT * CYLINDER_RING_SEGMENTS;
                    float colEnergy = columnEnergy[srcT];
                    // delay shifts each row by the fractional scroll step, and age maps rows 0..63
                    // to 0..1, so with scroll 0 the depth runs from 1.15 to 16.5. A negative delay
                    // on row 0 clamps to depth 1.15.
                    float delay = (float) t - scroll;
                    float age = delay / (CYLINDER_RING_SEGMENTS - 1f);
                    age = CompatUtils.clamp(age, 0f, 1.05f);
                    float uAge = 1.15f + (15.35f * age);

                    for (int f = 0; f < CYLINDER_RING_SEGMENTS; f++) {
                        // The tunnel radius at this row: the base grows with bass and row energy,
                        // each height value pulls it in by 1.18, and 0.55 is the floor.
                        float base = streamZ + (0.42f * colEnergy);
                        // Columns sample the row mirrored around the middle so the seam closes
                        int sourceIdx = (f < CYLINDER_RING_SEGMENTS / 2) ? f * 2 : (CYLINDER_RING_SEGMENTS - 1 - f) * 2;
                        // Example: f = 0 and f = 63 both read entry 0, and f = 31 and f = 32 both
                        // read entry 62, so only even entries are used and the highest index
                        // reached is 63 × 64 + 62 = 4094.
                        int hIdx = hSrcBase + sourceIdx;
                        float frame = heightMap[hIdx];
                        float sinkDown = frame;
                        float worldZ = base - (1.18f * sinkDown);
                        if (worldZ < 0.55f) worldZ = 0.55f;

                        float cx1 = meshCosTable[f];
                        float sy1 = meshSinTable[f];
                        // The column angle is rotated by waterfallPhase and scaled by the radius.
                        float x = (cx1 * rotX - sy1 * rotY) * worldZ;
                        float y = (sy1 * rotX + cx1 * rotY) * worldZ;
                        float z = uAge;

                        verts[v++] = x;
                        verts[v++] = y;
                        verts[v++] = z;
                        // frame and colEnergy become the grid shader's energy and shock; f and
                        // delay become its grid coordinates, whose whole-number crossings draw the
                        // wire lines.
                        verts[v++] = frame;
                        verts[v++] = colEnergy;
                        verts[v++] = f;
                        verts[v++] = delay;
                    }
                }

                ((Buffer) buf).clear();
                ((Buffer) buf.put(verts)).position(0);
                // The whole 4096-vertex mesh is rewritten each frame, while the index buffer from
                // onSurfaceCreated stays fixed.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, cylinderVbo);
                GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, verts.length * 4, buf);

                GLES20.glUseProgram(gridProgram);
                GLES20.glUniform1f(gridAspectLoc, aspect);
                GLES20.glUniform1f(gridFogLoc, 0.145f);
                GLES20.glUniform3fv(gridColLowLoc, 1, colorPrimary, 0);
                GLES20.glUniform3fv(gridColMidLoc, 1, colorSecondary, 0);
                GLES20.glUniform3fv(gridColPeakLoc, 1, colorAccent, 0);

                GLES20.glEnableVertexAttribArray(gridPosLoc);
                GLES20.glVertexAttribPointer(gridPosLoc, 3, GLES20.GL_FLOAT, false, 7 * 4, 0);
                GLES20.glEnableVertexAttribArray(gridDataLoc);
                GLES20.glVertexAttribPointer(gridDataLoc, 2, GLES20.GL_FLOAT, false, 7 * 4, 3 * 4);
                GLES20.glEnableVertexAttribArray(gridCellLoc);
                GLES20.glVertexAttribPointer(gridCellLoc, 2, GLES20.GL_FLOAT, false, 7 * 4, 5 * 4);

                // Indices come from the element buffer bound here, so the last argument is a byte
                // offset into it.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, cylinderIndexVbo);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, CYLINDER_INDEX_COUNT, GLES20.GL_UNSIGNED_SHORT, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

                GLES20.glDisableVertexAttribArray(gridPosLoc);
                GLES20.glDisableVertexAttribArray(gridDataLoc);
                GLES20.glDisableVertexAttribArray(gridCellLoc);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                // Particles here travel slower than in the ring scene; with additive blending,
                // drawing them after the mesh does not change the final color.
                spinAngle = (spinAngle + (drive * 2.2f + (3.1f * bass + 1.25f)) * dt) % 18f;
                drawParticles(spinAngle, 0.9f, Math.min(viewWidth, viewHeight) * 0.085f, bass, 0.135f);
                break;
            }
            default:
                throw new UnknownModeException();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = Math.max(1, width);
        viewHeight = Math.max(1, height);
        aspect = viewWidth / (float) viewHeight;
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Additive blending with no depth test or depth writes, so overlapping glows add up
        // regardless of draw order.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        // A hand-made perspective: depth wraps within uNearZ..uNearZ + uDepthSpan, x and y are
        // divided by depth and aspect, and point size shrinks with depth, clamped to 2..52 pixels.
        // Example: size factor 20, scale 102.6 (1080 × 0.095), no bass and depth 5 give 20 × 102.6
        // × 0.04 / 5 ≈ 16.4 pixels.
        String particleVs = ""
                + "\nprecision mediump float;"
                + "\nattribute vec3 aPos;"
                + "\nattribute vec2 aMeta;"
                + "\nuniform float uAspect;"
                + "\nuniform float uTravelZ;"
                + "\nuniform float uDepthSpan;"
                + "\nuniform float uNearZ;"
                + "\nuniform float uPointScale;"
                + "\nuniform float uBass;"
                + "\nvarying float vDepth;"
                + "\nvarying float vPulse;"
                + "\n"
                + "\nvoid main() {"
                + "\n    float z = uNearZ + mod(aPos.z - uTravelZ, uDepthSpan);"
                + "\n    float fovScale = 1.45;"
                + "\n    vec2 ndc = vec2(aPos.x * fovScale / (z * uAspect), aPos.y * fovScale / z);"
                + "\n    gl_Position = vec4(ndc, 0.0, 1.0);"
                + "\n    gl_PointSize = clamp(aMeta.x * uPointScale * (0.04 + uBass * 0.03) / z, 2.0, 52.0);"
                + "\n    vDepth = z;"
                + "\n    vPulse = clamp(0.45 + 0.55 * sin(aMeta.y * 6.283185 + uTravelZ * 0.9) + uBass * 0.65, 0.0, 1.35);"
                + "\n}"
                + "\n";
        // Round sprites: fragments outside the unit circle of gl_PointCoord are discarded, and the
        // rest fade with an exponential falloff and with depth fog, while the pulse value blends
        // toward the peak color.
        String particleFs = ""
                + "\nprecision mediump float;"
                + "\nuniform float uFogDensity;"
                + "\nuniform vec3 uColMid;"
                + "\nuniform vec3 uColPeak;"
                + "\nvarying float vDepth;"
                + "\nvarying float vPulse;"
                + "\n"
                + "\nvoid main() {"
                + "\n    vec2 uv = gl_PointCoord * 2.0 - 1.0;"
                + "\n    float r2 = dot(uv, uv);"
                + "\n    if (r2 > 1.0) discard;"
                + "\n    float bokeh = exp(-r2 * 3.6);"
                + "\n    float core = exp(-r2 * 13.5);"
                + "\n    float fog = exp(-vDepth * uFogDensity);"
                + "\n    vec3 col = mix(uColMid, uColPeak, clamp(core * 0.85 + (vPulse - 0.5) * 0.35, 0.0, 1.0));"
                + "\n    float alpha = bokeh * fog * (0.26 + 0.48 * vPulse);"
                + "\n    gl_FragColor = vec4(col, alpha);"
                + "\n}"
                + "\n";
        // createProgram throws on failure, so the location lookups run only for a linked program.
        particleProgram = createProgram(particleVs, particleFs);
        particlePosLoc = GLES20.glGetAttribLocation(particleProgram, "aPos");
        particleMetaLoc = GLES20.glGetAttribLocation(particleProgram, "aMeta");
        particleAspectLoc = GLES20.glGetUniformLocation(particleProgram, "uAspect");
        particleTravelLoc = GLES20.glGetUniformLocation(particleProgram, "uTravelZ");
        particleDepthSpanLoc = GLES20.glGetUniformLocation(particleProgram, "uDepthSpan");
        particleNearZLoc = GLES20.glGetUniformLocation(particleProgram, "uNearZ");
        particlePointScaleLoc = GLES20.glGetUniformLocation(particleProgram, "uPointScale");
        particleBassLoc = GLES20.glGetUniformLocation(particleProgram, "uBass");
        particleFogLoc = GLES20.glGetUniformLocation(particleProgram, "uFogDensity");
        particleColMidLoc = GLES20.glGetUniformLocation(particleProgram, "uColMid");
        particleColPeakLoc = GLES20.glGetUniformLocation(particleProgram, "uColPeak");

        // Ribbons use the same divide-by-depth projection, with depth floored at 0.35; edge and
        // energy pass through unchanged.
        String ribbonVs = ""
                + "\nprecision mediump float;"
                + "\nattribute vec3 aPos;"
                + "\nattribute vec3 aData;"
                + "\nuniform float uAspect;"
                + "\nvarying float vEdge;"
                + "\nvarying float vEnergy;"
                + "\nvarying float vDepth;"
                + "\n"
                + "\nvoid main() {"
                + "\n    float z = max(0.35, aPos.z);"
                + "\n    float fovScale = 1.65;"
                + "\n    vec2 ndc = vec2(aPos.x * fovScale / (z * uAspect), aPos.y * fovScale / z);"
                + "\n    gl_Position = vec4(ndc, 0.0, 1.0);"
                + "\n    vEdge = aData.x;"
                + "\n    vEnergy = aData.y;"
                + "\n    vDepth = z;"
                + "\n}"
                + "\n";
        // Distance from the ribbon's centre line sets a soft glow and a brighter core. Energy
        // blends from the low to the mid color, pushes toward the peak color above 0.75, and fog
        // darkens by depth.
        String ribbonFs = ""
                + "\nprecision mediump float;"
                + "\nuniform float uFogDensity;"
                + "\nuniform vec3 uColLow;"
                + "\nuniform vec3 uColMid;"
                + "\nuniform vec3 uColPeak;"
                + "\nvarying float vEdge;"
                + "\nvarying float vEnergy;"
                + "\nvarying float vDepth;"
                + "\n"
                + "\nvoid main() {"
                + "\n    float e2 = vEdge * vEdge;"
                + "\n    float glow = exp(-e2 * 3.2);"
                + "\n    float core = exp(-e2 * 14.0);"
                + "\n    float fog = exp(-vDepth * uFogDensity);"
                + "\n    float e = clamp(vEnergy, 0.0, 1.35);"
                + "\n    vec3 baseCol = mix(uColLow, uColMid, smoothstep(0.05, 0.65, e));"
                + "\n    vec3 col = mix(baseCol, uColPeak, clamp(core * 0.72 + max(0.0, e - 0.75) * 0.85, 0.0, 1.0));"
                + "\n    float alpha = glow * fog * (0.22 + 0.78 * clamp(e, 0.0, 1.15));"
                + "\n    gl_FragColor = vec4(col, alpha);"
                + "\n}"
                + "\n";
        ribbonProgram = createProgram(ribbonVs, ribbonFs);
        ribbonPosLoc = GLES20.glGetAttribLocation(ribbonProgram, "aPos");
        ribbonDataLoc = GLES20.glGetAttribLocation(ribbonProgram, "aData");
        ribbonAspectLoc = GLES20.glGetUniformLocation(ribbonProgram, "uAspect");
        ribbonFogLoc = GLES20.glGetUniformLocation(ribbonProgram, "uFogDensity");
        ribbonColLowLoc = GLES20.glGetUniformLocation(ribbonProgram, "uColLow");
        ribbonColMidLoc = GLES20.glGetUniformLocation(ribbonProgram, "uColMid");
        ribbonColPeakLoc = GLES20.glGetUniformLocation(ribbonProgram, "uColPeak");

        // Depth is floored at 0.4, and height, energy and grid coordinates pass through to the
        // fragment stage.
        String gridVs = ""
                + "\nprecision mediump float;"
                + "\nattribute vec3 aPos;"
                + "\nattribute vec2 aData;"
                + "\nattribute vec2 aGrid;"
                + "\nuniform float uAspect;"
                + "\nvarying float vEnergy;"
                + "\nvarying float vShock;"
                + "\nvarying float vDepth;"
                + "\nvarying vec2 vGrid;"
                + "\n"
                + "\nvoid main() {"
                + "\n    float z = max(0.4, aPos.z);"
                + "\n    float fovScale = 1.55;"
                + "\n    vec2 ndc = vec2(aPos.x * fovScale / (z * uAspect), aPos.y * fovScale / z);"
                + "\n    gl_Position = vec4(ndc, 0.0, 1.0);"
                + "\n    vEnergy = aData.x;"
                + "\n    vShock = aData.y;"
                + "\n    vDepth = z;"
                + "\n    vGrid = aGrid;"
                + "\n}"
                + "\n";
        // fract of a grid coordinate is 0 at whole numbers, so gU and gV reach 1 there and the
        // smoothsteps draw thin wires along vertex columns and rows. A faint surface term adds to
        // the wire alpha, and the sum is clamped to 1.
        String gridFs = ""
                + "\nprecision mediump float;"
                + "\nuniform float uFogDensity;"
                + "\nuniform vec3 uColLow;"
                + "\nuniform vec3 uColMid;"
                + "\nuniform vec3 uColPeak;"
                + "\nvarying float vEnergy;"
                + "\nvarying float vShock;"
                + "\nvarying float vDepth;"
                + "\nvarying vec2 vGrid;"
                + "\n"
                + "\nvoid main() {"
                + "\n    float gU = abs(fract(vGrid.x) - 0.5) * 2.0;"
                + "\n    float gV = abs(fract(vGrid.y) - 0.5) * 2.0;"
                + "\n    float wireU = smoothstep(0.76, 0.98, gU);"
                + "\n    float wireV = smoothstep(0.72, 0.98, gV);"
                + "\n    float lineMask = max(wireU, wireV);"
                + "\n\n    float e = clamp(vEnergy, 0.0, 1.25);"
                + "\n    float shock = clamp(vShock, 0.0, 1.5);"
                + "\n    float energyNl = pow(e, 1.45);"
                + "\n    float fog = exp(-vDepth * uFogDensity);"
                + "\n\n    vec3 baseCol = mix(uColLow, uColMid, smoothstep(0.04, 0.58, energyNl));"
                + "\n    float hot = clamp(energyNl * 0.75 + shock * 0.85 - 0.32, 0.0, 1.0);"
                + "\n    vec3 col = mix(baseCol, uColPeak, hot);"
                + "\n\n    float surfaceAlpha = 0.03 + energyNl * 0.24 + shock * 0.28;"
                + "\n    float lineAlpha = lineMask * (0.14 + energyNl * 0.72 + shock * 0.65);"
                + "\n    float alpha = (surfaceAlpha + lineAlpha) * fog;"
                + "\n    gl_FragColor = vec4(col, clamp(alpha, 0.0, 1.0));"
                + "\n}"
                + "\n";
        gridProgram = createProgram(gridVs, gridFs);
        gridPosLoc = GLES20.glGetAttribLocation(gridProgram, "aPos");
        gridDataLoc = GLES20.glGetAttribLocation(gridProgram, "aData");
        gridCellLoc = GLES20.glGetAttribLocation(gridProgram, "aGrid");
        gridAspectLoc = GLES20.glGetUniformLocation(gridProgram, "uAspect");
        gridFogLoc = GLES20.glGetUniformLocation(gridProgram, "uFogDensity");
        gridColLowLoc = GLES20.glGetUniformLocation(gridProgram, "uColLow");
        gridColMidLoc = GLES20.glGetUniformLocation(gridProgram, "uColMid");
        gridColPeakLoc = GLES20.glGetUniformLocation(gridProgram, "uColPeak");

        // The six names are split by role; the order here must match the field each handle is
        // stored in.
        int[] buffers = new int[6];
        GLES20.glGenBuffers(6, buffers, 0);
        particleVbo = buffers[0];
        lineVbo = buffers[1];
        waveVboA = buffers[2];
        waveVboB = buffers[3];
        cylinderVbo = buffers[4];
        cylinderIndexVbo = buffers[5];

        // Five floats per particle: x and y on an elliptical disc, depth in 0..18, a size factor
        // in 10..36, and a phase in 0..1.
        float[] particles = new float[PARTICLE_COUNT * 5];
        XorShiftRng rng = new XorShiftRng();
        // A fixed seed gives the same particle field each time the surface is created.
        rng.state = 0x9E3779B9;
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            int p = i * 5;
            float theta = u01(rng) * 6.2831855f;
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them at the centre; the radius ranges over 0.25..5.45.
            float rad = 0.25f + (5.2f * (float) Math.sqrt(u01(rng)));
            particles[p] = rad * (float) Math.cos(theta);
            particles[p + 1] = (float) Math.sin(theta) * rad * 0.72f;
            particles[p + 2] = u01(rng) * 18f;
            particles[p + 3] = 10f + u01(rng) * 26f;
            particles[p + 4] = u01(rng);
        }

        FloatBuffer particleBuf = allocFloatBuffer(particles.length);
        ((Buffer) particleBuf.put(particles)).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, particleVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, particles.length * 4, particleBuf, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // The byte sizes match the staging arrays, so whole-array uploads fit exactly.
        reserveVertexBuffer(lineVbo, LINE_CAPACITY * 6 * 4);
        reserveVertexBuffer(waveVboA, WAVE_SEGMENTS * 6 * 2 * 4);
        reserveVertexBuffer(waveVboB, WAVE_SEGMENTS * 6 * 2 * 4);
        reserveVertexBuffer(cylinderVbo, CYLINDER_TOTAL_VERTICES * CYLINDER_STRIDE_BYTES);

        // Two triangles per cell between adjacent rows, wrapping around each row
        short[] indices = new short[CYLINDER_INDEX_COUNT];
        int iv = 0;
        // Example: row 0, col 63 gives a = 63, b = 0, c = 127, d = 64, so the last quad in each
        // row wraps to the row's first column.
        for (int row = 0; row < CYLINDER_RINGS_PER_HALF * 2 - 1; row++) {
            int base = row * CYLINDER_RING_SEGMENTS;
            int next = base + CYLINDER_RING_SEGMENTS;
            for (int col = 0; col < CYLINDER_RING_SEGMENTS; col++) {
                int col2 = (col + 1) % CYLINDER_RING_SEGMENTS;
                short a = (short) (base + col);
                short b = (short) (base + col2);
                short c = (short) (next + col);
                short d = (short) (next + col2);
                // Winding a-c-b, then b-c-d, gives both triangles of a quad the same orientation.
                indices[iv++] = a;
                indices[iv++] = c;
                indices[iv++] = b;
                indices[iv++] = b;
                indices[iv++] = c;
                indices[iv++] = d;
            }
        }
        ShortBuffer indexBuf = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        ((Buffer) indexBuf.put(indices)).position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, cylinderIndexVbo);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, indexBuf, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Resetting makes the first frame on a new surface use the default step instead of the gap
        // since the last frame drawn.
        lastFrameNanos = 0;
    }
}
