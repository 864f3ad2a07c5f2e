/*
 * Stateless maths helpers on Point values and a number formatter. rotatePoint works in the same
 * degree-based, counter-clockwise sense as angleBetweenTwoPoints, so an angle from one can feed
 * the other. Only rotatePoint changes its argument; the other methods only read.
 */
package com.sytera.math;

/**
 * Static maths helpers. Angles are in degrees, counter-clockwise with y up, the same sense as a
 * layer's rotation, so a point turned by rotatePoint lands where a layer turned by the same angle
 * would draw it.
 */
public class AVMathFunctions
{
    /**
     * Direction from b towards a, in degrees (0 points along +x, 90 along +y). Turning a point
     * (r, 0) by this angle gives an offset from b that points at a.
     */
    public static double angleBetweenTwoPoints(Point a, Point b)
    {
        // atan2 takes y before x and returns -180 to 180 degrees: with b at the origin, a=(0,1)
        // gives 90, a=(-1,0) gives 180 and a=(0,-1) gives -90.
        return Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
    }

    public static double distanceBetweenPoints(Point a, Point b)
    {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double radiansToDegrees(double radians)
    {
        return Math.toDegrees(radians);
    }

    /**
     * Turns p about center by angle degrees counter-clockwise. p itself is changed and returned,
     * which is why callers that must keep the original pass a copy.
     */
    public static Point rotatePoint(Point p, Point center, double angle)
    {
        // Turning (1,0) about the origin by 90 gives about (0,1); cos(90°) comes out near 6e-17,
        // not exactly 0.
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // The offsets are taken before p.x is written, so the new y is built from the old x and
        // not from the already turned one.
        double dx = p.x - center.x;
        double dy = p.y - center.y;
        p.x = center.x + dx * cos - dy * sin;
        p.y = center.y + dx * sin + dy * cos;
        return p;
    }

    /**
     * Groups the digits in threes with commas: 1234567 gives "1,234,567", -1234 gives "-1,234".
     */
    public static String commaCoder(int value)
    {
        // Widening to long before abs keeps Integer.MIN_VALUE positive, giving "2147483648" rather
        // than a negative string.
        String digits = Long.toString(Math.abs((long) value));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++)
        {
            // A comma goes before a digit when the digits left from it are a multiple of three:
            // for "1234567" that happens at i=1 (6 left) and i=4 (3 left).
            if (i > 0 && (digits.length() - i) % 3 == 0)
            {
                out.append(',');
            }
            out.append(digits.charAt(i));
        }
        return value < 0 ? "-" + out : out.toString();
    }
}
