package com.sytera.math;



public class AVMathFunctions {
    public static double angleBetweenTwoPoints(Point a, Point b) {return 0;}
    public static double distanceBetweenPoints(Point a, Point b) {return 0;}
    public static double radiansToDegrees(double radians) {return 0;}
    public static Point rotatePoint(Point p, Point center, double angle) {return null;}
    public static String commaCoder(int value) {return null;}
}
