/*
 * Overshooting ease: a cubic in u = t - 1 that is 0 at t = 0 and 1 at t = 1, and bulges past 1 in
 * between.
 */
package com.sytera.scene.transitions.eases;

/**
 * Ease that runs past its end value and comes back to it (a springy pop). overGrow sets how far:
 * 0 gives no overshoot, the default 1.70158 overshoots by about 10%.
 */
public class BackEase extends Ease
{
    public float overGrow = 1.70158f;

    public BackEase()
    {
    }

    @Override
    public float apply(float t)
    {
        final float u = t - 1;
        return u * u * ((overGrow + 1) * u + overGrow) + 1;
    }
}
