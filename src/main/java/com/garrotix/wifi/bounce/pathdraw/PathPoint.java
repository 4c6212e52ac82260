package com.garrotix.wifi.bounce.pathdraw;

/**
 * One key point of a drawn path. mAction 1 draws a line to the point; 0 jumps there.
 */
public class PathPoint {
    public int pointX;
    public int pointY;
    public int mAction;

    private PathPoint(int action, int x, int y) {
        mAction = action;
        pointX = x;
        pointY = y;
    }

    public static PathPoint moveTo(int x, int y) {
        return new PathPoint(0, x, y);
    }

    public static PathPoint lineTo(int x, int y) {
        return new PathPoint(1, x, y);
    }
}
