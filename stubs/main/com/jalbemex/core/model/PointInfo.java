/*
 * Stand-in for the indoor-map SDK's PointInfo (the SDK is not served by any registry): a point on
 * a floor of a building, in the building's plane coordinates.
 */
package com.jalbemex.core.model;

import java.io.Serializable;

public class PointInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected float x;
    protected float y;
    protected String floor;
    protected String buildId;

    public PointInfo() {
    }

    public PointInfo(float x, float y, String floor, String buildId) {
        this.x = x;
        this.y = y;
        this.floor = floor;
        this.buildId = buildId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getFloor() {
        return floor;
    }

    public String getBuildId() {
        return buildId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PointInfo)) return false;
        PointInfo that = (PointInfo) o;
        return Float.compare(x, that.x) == 0 && Float.compare(y, that.y) == 0
                && (floor == null ? that.floor == null : floor.equals(that.floor))
                && (buildId == null ? that.buildId == null : buildId.equals(that.buildId));
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + (floor == null ? 0 : floor.hashCode());
        result = 31 * result + (buildId == null ? 0 : buildId.hashCode());
        return result;
    }
}
