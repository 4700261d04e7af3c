/*
 * Stand-in for the indoor-map SDK's Location (the SDK is not served by any registry): a position
 * in a building's plane, optionally with its floor and building.
 */
package com.jalbemex.core.model;

public class Location extends PointInfo {
    private static final long serialVersionUID = 1L;

    public Location(float x, float y) {
        super(x, y, null, null);
    }

    public Location(float x, float y, String floor, String buildId) {
        super(x, y, floor, buildId);
    }
}
