package com.sytera.scene;



public class AVMeshPoint {
    public AVMeshPoint(double x, double y, double tX, double tY) {}
    public double x;
    public double y;
    public double tX;
    public double tY;
}
