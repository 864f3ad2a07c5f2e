/*
 * Mutable RGBA value with public components; the three-argument constructor delegates with alpha
 * 1, and copy returns a separate instance that can be changed freely.
 */
package com.sytera.scene;

/**
 * RGBA colour with components from 0 to 1, used for tints.
 */
public class AVColor
{
    public float r;
    public float g;
    public float b;
    public float a;

    /**
     * An opaque colour (alpha 1).
     */
    public AVColor(float r, float g, float b)
    {
        this(r, g, b, 1);
    }

    public AVColor(float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Shared colour constants are copied before their alpha is changed.
     */
    public AVColor copy()
    {
        return new AVColor(r, g, b, a);
    }
}
