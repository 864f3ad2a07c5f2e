package com.sytera.math;



public class Point {
    public Point() {}
    public Point(double x, double y) {}
    public double x;
    public double y;
    public Point copy() {return null;}
    public double length() {return 0;}
}
