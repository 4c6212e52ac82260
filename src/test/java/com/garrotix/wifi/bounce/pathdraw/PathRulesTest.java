/*
 * Plain JUnit checks of path building and interpolation: AnimationPath records its first point as
 * a move (action 0) and each later one as a line (action 1), adds up segment lengths and clears
 * back to empty. PathEvaluator interpolates toward a line point but jumps straight to a move
 * point.
 */
package com.garrotix.wifi.bounce.pathdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PathRulesTest {

    @Test
    public void firstPointMovesTheRestDrawLinesAndLengthsAdd() {
        AnimationPath path = new AnimationPath();
        assertNull(path.getEndPoint());
        path.lineTo(0, 0);
        path.lineTo(30, 40);
        path.lineTo(30, 50);
        List<PathPoint> points = new ArrayList<PathPoint>(path.getPoints());
        assertEquals(points.size(), path.getLPoints().size());
        assertEquals(0, points.get(0).mAction);
        assertEquals(1, points.get(1).mAction);
        assertEquals(1, points.get(2).mAction);
        assertEquals(30, path.getEndPoint().pointX);
        assertEquals(50, path.getEndPoint().pointY);
        // The segments are 50 long, from (0,0) to (30,40), and 10 long, from (30,40) to (30,50),
        // giving 60.
        assertEquals(60f, path.getPathLen(), 0.001f);
        path.clear();
        assertEquals(0, path.getPoints().size());
        assertEquals(0f, path.getPathLen(), 0f);
    }

    @Test
    public void evaluatorInterpolatesLinesAndJumpsToMoves() {
        PathEvaluator evaluator = new PathEvaluator();
        // A quarter of the way to (100, 43) is x 25 and y 10.75, which comes out as 10, so the
        // fraction is truncated, not rounded.
        PathPoint mid = evaluator.evaluate(0.25f, PathPoint.moveTo(0, 0), PathPoint.lineTo(100, 43));
        assertEquals(25, mid.pointX);
        assertEquals(10, mid.pointY);
        // When the end point is a move, the result is that point whatever the fraction.
        PathPoint jump = evaluator.evaluate(0.25f, PathPoint.lineTo(0, 0), PathPoint.moveTo(100, 40));
        assertEquals(100, jump.pointX);
        assertEquals(40, jump.pointY);
    }
}
