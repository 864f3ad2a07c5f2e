/*
 * Piecewise ease of four parabolas on intervals of t that split at 1, 2, 2.5 and 2.75 over 2.75,
 * each reaching 1 at the interval ends it shares with its neighbours.
 */
package com.sytera.scene.transitions.eases;

/**
 * Ease that hits its end value and bounces back off it three times, each bounce smaller, like a
 * ball dropped on the floor.
 */
public class BounceEase extends Ease
{
    /**
     * Height factor of the parabolas; with the 2.75 divisions below it makes the first arc reach
     * exactly 1.
     */
    private static final float BOUNCE = 7.5625f;
    private static final float STEP = 2.75f;

    public BounceEase()
    {
    }

    @Override
    public float apply(float t)
    {
        if (t < 1 / STEP)
        {
            return BOUNCE * t * t;
        }
        if (t < 2 / STEP)
        {
            // Example: at t = 1/2.75 the shifted t is -0.5/2.75, so 7.5625 * 0.25/7.5625 + 0.75 =
            // 1; this dip bottoms out at 0.75 halfway through.
            t -= 1.5f / STEP;
            return BOUNCE * t * t + 0.75f;
        }
        if (t < 2.5f / STEP)
        {
            t -= 2.25f / STEP;
            return BOUNCE * t * t + 0.9375f;
        }
        // The last arc ends at t = 1 with a shifted t of 0.125/2.75, giving 0.015625 + 0.984375 =
        // 1.
        t -= 2.625f / STEP;
        return BOUNCE * t * t + 0.984375f;
    }
}
