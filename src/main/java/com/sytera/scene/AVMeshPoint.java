/*
 * Plain mutable holder for a vertex position and its texture coordinates, all public doubles set
 * by the constructor.
 */
package com.sytera.scene;

/**
 * One mesh vertex: position (x, y) and texture coordinates (tX, tY), each 0 to 1 across a region.
 */
public class AVMeshPoint
{
    public double x;
    public double y;
    public double tX;
    public double tY;

    public AVMeshPoint(double x, double y, double tX, double tY)
    {
        this.x = x;
        this.y = y;
        this.tX = tX;
        this.tY = tY;
    }
}
