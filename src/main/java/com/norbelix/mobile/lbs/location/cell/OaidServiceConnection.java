/*
 * Receives the bound service for DeviceIdUtils.getOaid. It writes the reported value into the
 * shared one-slot results array and releases the latch that the caller waits on.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

final class OaidServiceConnection implements ServiceConnection {
    private String[] results;
    private CountDownLatch latch;
    private String packageName;

    OaidServiceConnection(String[] results, CountDownLatch latch, String packageName) {
        this.results = results;
        this.latch = latch;
        this.packageName = packageName;
    }

    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder service) {
        // Counts down only on success. If the service reports itself disabled or a call throws,
        // the latch is left alone, results[0] keeps the caller's "", and the caller's one-second
        // wait runs out.
        QosService qosService = QosService.Stub.asInterface(service);
        try {
            if (qosService.isQosEnabled()) {
                results[0] = qosService.getQosVersion();
                latch.countDown();
                Log.i("DeviceUtils", "oaid ********** " + results[0] + " **********");
            } else {

                Log.e("DeviceUtils", "oaid error " + packageName + "IQOSService not ready");
            }
        } catch (Throwable e) {

            Log.e("DeviceUtils", "oaid error " + packageName + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
