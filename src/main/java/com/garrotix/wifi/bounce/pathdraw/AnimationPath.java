package com.garrotix.wifi.bounce.pathdraw;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The points of a stroke: the first is a move, the rest are lines. Touches add points on the UI
 * thread while Rudder's drawing thread reads them, hence the copy-on-write list.
 */
public class AnimationPath {
    private final List<PathPoint> mPoints = new CopyOnWriteArrayList<PathPoint>();
    private float pathLen = 0;

    public void lineTo(int x, int y) {
        PathPoint end = getEndPoint();
        if (end == null) {
            mPoints.add(PathPoint.moveTo(x, y));
        } else {
            pathLen += (float) Math.hypot(x - end.pointX, y - end.pointY);
            mPoints.add(PathPoint.lineTo(x, y));
        }
    }

    public void clear() {
        mPoints.clear();
        pathLen = 0;
    }

    /** The key points in order, for the animator. */
    public Collection<PathPoint> getPoints() {
        return mPoints;
    }

    /** A snapshot of the points, so the drawing thread never sees the list shrink under it. */
    public List<PathPoint> getLPoints() {
        return new ArrayList<PathPoint>(mPoints);
    }

    /** The last point, or null for an empty path. */
    public PathPoint getEndPoint() {
        List<PathPoint> points = getLPoints();
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    /** The summed length of the line segments. */
    public float getPathLen() {
        return pathLen;
    }
}
