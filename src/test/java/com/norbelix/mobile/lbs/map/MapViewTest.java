package com.norbelix.mobile.lbs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.norbelix.mobile.lbs.HostSigning;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The map: the SDK starts, a MapView gets its controller, and camera moves, zoom and overlays reach the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {

    /** Starts the SDK and returns the controller of a new MapView in an activity. */
    private static MapCtrl startMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSigning.sign(app);
        assertTrue(QHAppFactory.init(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new MapView(activity).getMap();
    }

    @Test
    public void aMapViewMovesZoomsAndHoldsOverlays() throws Exception {
        MapCtrl map = startMap();
        assertNotNull(map);

        map.moveTo(new LatLng(31.23, 121.47), 0);
        map.scaleTo(12, 0);
        map.zoomIn();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(31.23, camera.targetLat, 1e-9);
        assertEquals(121.47, camera.targetLng, 1e-9);
        assertEquals(13, camera.zoom, 1e-6);

        Marker marker = new Marker();
        marker.setPosition(new LatLng(31.23, 121.47));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        map.addOverlay(marker);
        assertTrue(marker.getOverlayID() > 0);
        assertTrue(map.removeOverlay(marker));
        QHAppFactory.done();
    }

    @Test
    public void aMarkerAddedAfterClearingTheMapReachesTheEngine() throws Exception {
        MapCtrl map = startMap();

        // no location fix yet, so the location marker is not on the map
        map.clear();
        Marker marker = new Marker();
        marker.setPosition(new LatLng(31.23, 121.47));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        map.addOrUpdateOverlay(marker);
        assertTrue(marker.getOverlayID() > 0);
        QHAppFactory.done();
    }
}
