package com.garrotix.wifi.bounce.jutils;

import android.graphics.Point;

/**
 * Geometry of the sticks: distances from a stick's centre and the values they give.
 */
public class Util {
    /** Distance of two points. */
    public static double Length(int x1, int y1, int x2, int y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /** The point at radius length from the centre (cx, cy) toward the touch (x, y). */
    public static Point UpdatePoint(int x, int y, int cx, int cy, int length) {
        double dist = Length(x, y, cx, cy);
        return new Point(cx + (int) Math.round((x - cx) * length / dist),
                cy + (int) Math.round((y - cy) * length / dist));
    }

    /** Size 0..max of the horizontal offset of x from cx over length; callers add the sign. */
    public static int GetLR(int x, int length, int cx, int max) {
        return scale(x - cx, length, max);
    }

    /** Size 0..max of the vertical offset of y from cy over length; callers add the sign. */
    public static int GetUpDown(int y, int length, int cy, int max) {
        return scale(y - cy, length, max);
    }

    private static int scale(int offset, int length, int max) {
        if (length <= 0) {
            return 0;
        }
        return Math.min(max, Math.abs(offset) * max / length);
    }
}
