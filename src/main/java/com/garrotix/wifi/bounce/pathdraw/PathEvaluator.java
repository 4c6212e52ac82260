/*
 * Animator evaluator that computes intermediate points between two PathPoints while a path
 * animation runs.
 */
package com.garrotix.wifi.bounce.pathdraw;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float fraction, PathPoint startValue,
			PathPoint endValue) {
		// When the end point's action is not 1, the result jumps straight to the end point. With
		// action 1, going from (0,0) to (10,5) at fraction 0.5 gives (5,2), because 2.5 is
		// truncated.
		float x = endValue.pointX, y = endValue.pointY;
		// action 1: interpolate linearly between the two points
		if (endValue.mAction == 1) {
			x = startValue.pointX + (endValue.pointX - startValue.pointX)
					* fraction;
			y = startValue.pointY + (endValue.pointY - startValue.pointY)
					* fraction;
		}
		return PathPoint.moveTo((int) x, (int) y);
	}

}
