package com.norbelix.mobile.lbs.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.norbelix.mobile.lbs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** Reverse geocoding: coordinates -> address and nearby POIs, through the geocoder service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeocoderTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        RemoteGeocoder.scheme = "http";
        RemoteGeocoder.host = server.authority();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void addressAndPoisComeBackForALocation() {
        server.answer(200, "{\"status\":1,\"regeocode\":{\"formatted_address\":\"1 Main St\","
                + "\"addressComponent\":{\"nation\":\"China\",\"province\":\"Beijing\",\"city\":\"Beijing\","
                + "\"district\":\"Chaoyang\",\"adcode\":\"110105\",\"city_name\":\"Beijing\","
                + "\"streetNumber\":{\"street\":\"Main St\",\"number\":\"1\"},\"businessAreas\":[{\"name\":\"CBD\"}]},"
                + "\"pois\":[{\"id\":\"p1\",\"name\":\"Cafe\",\"x\":116.48,\"y\":39.98,\"distance\":12}]}}");

        RegeocodeResult result = new Geocoder(null).getResultFromLocation(39.98, 116.48);

        assertEquals(0, result.code);
        QHAddress address = result.getAddressDetail();
        assertEquals("1 Main St", address.getFormatedAddress());
        assertEquals("110105", address.getAdcode());
        assertEquals("Main St", address.getStreet());
        assertEquals("CBD", address.getBusinessAreas());
        assertEquals(39.98, result.getLocationLat(), 1e-9);
        assertEquals("Cafe", result.getPois().get(0).name);
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/rgeo?"));
        assertTrue(request, request.contains("&e_x=" + Base64.encodeToString("116.480000".getBytes(), Base64.NO_WRAP)
                + "&e_y=" + Base64.encodeToString("39.980000".getBytes(), Base64.NO_WRAP)));
        assertTrue(request, request.contains("&sn="));
        assertTrue(request, request.contains("&poi_num=10"));
    }

    @Test
    public void failuresAreReportedByCode() {
        server.answer(200, "{\"status\":3}");
        assertEquals(20003, new Geocoder(null).getResultFromLocation(39.9, 116.4).code);

        server.answer(200, "{\"code\":10010}");
        assertEquals(10010, new Geocoder(null).getResultFromLocation(39.9, 116.4).code);

        server.answer(200, "not json");
        assertEquals(3, new Geocoder(null).getResultFromLocation(39.9, 116.4).code);

        // an address with no admin field at all counts as no data
        server.answer(200, "{\"status\":1,\"regeocode\":{\"addressComponent\":{}}}");
        assertEquals(1, new Geocoder(null).getResultFromLocation(39.9, 116.4).code);

        server.answer(500, "");
        assertEquals(500, new Geocoder(null).getResultFromLocation(39.9, 116.4).code);
    }

    @Test
    public void coordinatesKeepTheirDecimalPointInACommaLocale() {
        server.answer(200, "{\"status\":3}");
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            new Geocoder(null).getResultFromLocation(39.98, 116.48);
        } finally {
            Locale.setDefault(saved);
        }
        String request = server.requests.get(0);
        assertTrue(request, request.contains("e_x=" + Base64.encodeToString("116.480000".getBytes(), Base64.NO_WRAP)
                + "&e_y=" + Base64.encodeToString("39.980000".getBytes(), Base64.NO_WRAP)));
    }
}
