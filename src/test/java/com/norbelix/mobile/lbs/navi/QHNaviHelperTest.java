package com.norbelix.mobile.lbs.navi;

import static org.junit.Assert.assertEquals;

import com.norbelix.mobile.lbs.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

/** The route-matching geometry of bus guidance: distances, bearings and projection onto a route line. */
public class QHNaviHelperTest {

    @Test
    public void distanceAndBearingBetweenTwoPoints() {
        Double[] azimuth = new Double[1];
        // 0.01 degree of latitude northwards is about 1.11 km
        double north = QHNaviHelper.distanceAndAzimuth(116.4, 39.9, 116.4, 39.91, azimuth);
        assertEquals(1110, north, 5);
        Double[] eastAzimuth = new Double[1];
        double east = QHNaviHelper.distanceAndAzimuth(116.4, 39.9, 116.41, 39.9, eastAzimuth);
        // a degree of longitude shrinks with cos(latitude)
        assertEquals(855, east, 5);
        assertEquals(Math.PI / 2, eastAzimuth[0], 0.01);
    }

    @Test
    public void aPointProjectsOntoTheNearestSegmentOfTheRoute() {
        Double[] lon = new Double[1];
        Double[] lat = new Double[1];
        Integer[] pos = new Integer[1];
        Double[] along = new Double[1];
        Double[] az = new Double[1];
        // an L-shaped route: east along 39.9, then north along 116.42
        double dist = QHNaviHelper.projectToPolyline(Arrays.asList(new LatLng(39.9, 116.40), new LatLng(39.9, 116.42),
                new LatLng(39.92, 116.42)), 116.421, 39.91, lon, lat, pos, along, az);
        assertEquals(1, pos[0].intValue());
        assertEquals(116.42, lon[0], 1e-6);
        assertEquals(39.91, lat[0], 1e-6);
        assertEquals(0.5, along[0], 1e-6);
        assertEquals(85, dist, 3);
    }
}
