/*
 * Immutable rectangle: all four fields are final and set once in the constructor, so changing the
 * area means making a new Rectangle.
 */
package com.sytera.math;

/**
 * Axis-aligned rectangle: bottom-left corner (x, y) and size, in the local units of whoever holds
 * it (a scroll's touch and clip area).
 */
public class Rectangle
{
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public Rectangle(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
