package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.norbelix.mobile.lbs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Network location: the Wi-Fi around goes to the location service, whose fix comes back to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHLocationManagerTest {
    private LoopbackServer server;
    private final QHLocation[] fix = new QHLocation[1];
    private final int[] error = { -1 };

    private final IQHLocationListener listener = new IQHLocationListener() {
        public void onReceiveLocation(QHLocation location) { fix[0] = location; }
        public void onLocationError(int errorCode) { error[0] = errorCode; }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };

    @Before
    public void setUp() throws Exception {
        // a new process: the manager that an earlier test's app left (the map keeps one for its life) goes
        QHLocationManager left = ReflectionHelpers.getStaticField(QHLocationManager.class, "instance");
        if (left != null) {
            ReflectionHelpers.setField(left, "refCount", 1);
            left.destroy();
        }
        server = new LoopbackServer();
        QHLocationManager.setURI_Scheme("http");
        QHLocationManager.setURI_Authority(server.authority());
        QHLocationManager.setURI_Path("local");
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult ap1 = new ScanResult();
        ap1.BSSID = "aa:bb:cc:00:11:22";
        ap1.SSID = "office";
        ap1.level = -55;
        ScanResult ap2 = new ScanResult();
        ap2.BSSID = "aa:bb:cc:00:11:33";
        ap2.SSID = "cafe";
        ap2.level = -70;
        shadowOf(wifi).setScanResults(Arrays.asList(ap1, ap2));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 300 && fix[0] == null && error[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aOnceRequestSendsTheWifiScanAndDeliversTheFix() throws Exception {
        server.answer(200, "{\"code\":10000,\"status\":1,\"result\":{\"type\":1,\"location\":[39.98,116.48],"
                + "\"radius\":35,\"coor_type\":\"GCJ02\",\"country\":\"China\",\"city\":\"Beijing\"}}");
        QHLocationManager manager = QHLocationManager.makeInstance(RuntimeEnvironment.getApplication());
        QHLocationClientOption option = new QHLocationClientOption();
        option.setNeedAddress(true);
        manager.requestOnceLocation(option, listener, Looper.getMainLooper());
        await();

        assertNotNull("error " + error[0], fix[0]);
        assertEquals(39.98, fix[0].getLatitude(), 1e-9);
        assertEquals(116.48, fix[0].getLongitude(), 1e-9);
        assertEquals(35, fix[0].getAccuracy(), 1e-6);
        assertEquals("Beijing", fix[0].getAddress().getCity());
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/local?pkg="));
        assertTrue(request, request.contains("&sn="));
        manager.destroy();
    }

    @Test
    public void aServiceRefusalIsReportedAsAnError() throws Exception {
        server.answer(200, "{\"code\":10000,\"status\":2}");
        QHLocationManager manager = QHLocationManager.makeInstance(RuntimeEnvironment.getApplication());
        manager.requestOnceLocation(new QHLocationClientOption(), listener, Looper.getMainLooper());
        await();
        assertEquals(30010, error[0]);
        manager.destroy();
    }
}
