/*
 * Mutable point with public fields; copy makes an independent instance, which callers take before
 * handing a point to code that changes it in place, such as rotatePoint.
 */
package com.sytera.math;

/**
 * Mutable 2D point in game units (double precision), used for positions, offsets and touch points.
 */
public class Point
{
    public double x;
    public double y;

    public Point()
    {
    }

    public Point(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public Point copy()
    {
        return new Point(x, y);
    }

    /**
     * Distance from the origin.
     */
    public double length()
    {
        return Math.sqrt(x * x + y * y);
    }
}
