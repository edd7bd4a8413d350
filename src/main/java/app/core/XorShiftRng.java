package app.core;

/** State of the xorshift generator SceneRenderer.u01 steps; must be seeded nonzero. */
public final class XorShiftRng {
    public int state;
}
