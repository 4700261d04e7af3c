/*
 * Makes two of these markers equal when their latitude and longitude match exactly, so a HashSet
 * or HashMap keeps one entry per position. A plain Marker never equals one of them, and hashCode
 * is kept in line with this equality.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.map.Marker;

/**
 * 经纬度相等是同一个marker
 */
public class LatLngEqualableMarker extends Marker {
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof LatLngEqualableMarker) {
            LatLngEqualableMarker another = (LatLngEqualableMarker) o;
            // == on doubles compares exactly, with no tolerance, and a NaN coordinate never
            // matches another marker's.
            return another.getPosLat() == getPosLat() && another.getPosLng() == getPosLng();
        } else {
            return false;
        }
    }

    /**
     * Adding 0.0 turns -0.0 into 0.0; equals treats the two as equal under ==, but Double.hashCode
     * differs between them, so without this step equal markers could get different hashes.
     */
    @Override
    public int hashCode() {
        int result = Double.valueOf(getPosLat() + 0.0).hashCode();
        result = 31 * result + Double.valueOf(getPosLng() + 0.0).hashCode();
        return result;
    }
}
