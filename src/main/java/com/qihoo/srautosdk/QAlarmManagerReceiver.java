package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily alarms around midnight (23:30 and 00:30): start the scene-recognition service again,
 * so that the day's steps and activities are recorded across the day change.
 */
public class QAlarmManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent();
        service.setAction("com.qihoo.srautosdk.QSRAutoService");
        service.setClassName(context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
        try {
            context.startService(service);
        } catch (Exception e) {
            // not allowed while the app is in the background
            e.printStackTrace();
        }
    }
}
