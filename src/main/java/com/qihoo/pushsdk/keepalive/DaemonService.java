package com.qihoo.pushsdk.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.qdas.QDasManager;

/**
 * Started by PushClientAgent.activeStatistics from a process of the app: counts the day's push
 * activity and checks that the push connection is alive, then stops.
 */
public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            QDasManager.startAliveEvent(getApplicationContext());
            PushService.checkPushAlive(getApplicationContext());
        } catch (Throwable e) {
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
