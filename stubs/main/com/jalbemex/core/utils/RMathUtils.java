/*
 * Stand-in for the indoor-map SDK's RMathUtils (the SDK is not served by any registry).
 */
package com.jalbemex.core.utils;

public class RMathUtils {

    /** Straight-line distance between (x1, y1) and (x2, y2) in the building's plane. */
    public static double distance(float x1, float y1, float x2, float y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
