package com.qihoo360.qos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OAID service without a device-identifier SDK: bound, it answers that ids are not supported and gives none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QosServiceTest {

    @Test
    public void withoutAnSdkNoIdentifierIsGiven() throws Exception {
        QosService service = Robolectric.buildService(QosService.class).create().get();
        QosBridge bridge = QosBridge.Stub.asInterface(service.onBind(new Intent("com.qihoo360.qos.QosService")));
        assertFalse(bridge.isSupported());
        assertFalse(bridge.isServiceReady());
        assertNull(bridge.getOAID());
        assertNull(bridge.getAAID());
    }
}
