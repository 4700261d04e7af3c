/*
 * Plane geometry helpers for a point (x2,y2) against the segment (x,y)-(x1,y1): pointToLine gives
 * the shortest distance and projectpoint the closest point. Both use the same three side lengths
 * and case checks, so coincident points and obtuse angles map to an endpoint the same way in each.
 */
package com.jalbemex.core.utils;

import com.jalbemex.core.model.Location;

public class Geometry {

    /**
     * 点(x2,y2)到线段(x,y)-(x1,y1)的距离，一般情况下用海伦公式求高
     */
    public static double pointToLine(float x, float y, float x1, float y1, float x2, float y2) {

        double d;
        // a is the segment length, b and c the point's distances to (x,y) and (x1,y1); a right or
        // obtuse angle at an endpoint makes that endpoint nearest. Otherwise Heron's area s gives
        // height 2s/a, e.g. segment (0,0)-(4,0), point (2,3): a=4, b=c≈3.606, s=6, d=3.
        double a = RMathUtils.distance(x, y, x1, y1);
        double b = RMathUtils.distance(x, y, x2, y2);
        double c = RMathUtils.distance(x1, y1, x2, y2);
        if (c <= 0.000001 || b <= 0.000001) {
            d = 0;
            return d;
        }
        if (a <= 0.000001) {
            d = b;
            return d;
        }
        if (c * c >= a * a + b * b) {
            d = b;
            return d;
        }
        if (b * b >= a * a + c * c) {
            d = c;
            return d;
        }
        double p = (a + b + c) / 2;
        double s = Math.sqrt((p - a) * p * (p - b) * (p - c));
        d = (2 * s) / a;
        return d;
    }

    /**
     * 点(x2,y2)在线段(x,y)-(x1,y1)上的投影点，超出线段时取最近的端点
     */
    public static Location projectpoint(float x, float y, float x1, float y1, float x2, float y2) {
        Location p;
        double a = RMathUtils.distance(x, y, x1, y1);
        double b = RMathUtils.distance(x, y, x2, y2);
        double c = RMathUtils.distance(x1, y1, x2, y2);
        if (c <= 0.000001 || b <= 0.000001) {
            p = new Location(x2, y2);
            return p;
        }
        if (a <= 0.000001) {
            p = new Location(x, y);
            return p;
        }
        if (c * c >= a * a + b * b) {
            p = new Location(x, y);
            return p;
        }
        if (b * b >= a * a + c * c) {
            p = new Location(x1, y1);
            return p;
        }
        // Vertical and horizontal segments are handled first so that k and 1/k below never divide
        // by zero.
        if (x == x1) {
            p = new Location(x1, y2);
            return p;
        }
        if (y == y1) {
            p = new Location(x2, y1);
            return p;
        }
        // Intersects the segment's line with its perpendicular through (x2,y2), e.g. segment
        // (0,0)-(2,2), point (2,0): k=1, b1=2, c1=2, giving (1,1).
        double k = (y1 - y) / (x1 - x);
        double b1 = k * x + x2 / k + y2 - y;
        double c1 = 1 / k + k;
        float x0 = (float) (b1 / c1);
        float y0 = (float) (-1 / k * (x0 - x2) + y2);
        p = new Location(x0, y0);
        return p;
    }
}
