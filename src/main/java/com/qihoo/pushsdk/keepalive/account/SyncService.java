/*
 * Service the sync manager binds to when a sync runs. Each time it is created it calls
 * PushService.checkPushAlive, then lazily builds one SyncAdapter shared by all instances and
 * returns that adapter's binder from onBind.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * 数据同步服务
 */
public class SyncService extends Service {
    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * Guards the lazy creation so that concurrent onCreate calls build only one adapter.
     */
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "SyncService onCreate");
        PushService.checkPushAlive(this);
        
        synchronized (lock) {
            if (syncAdapter == null) {
                // Uses the application context because the static adapter outlives this service
                // instance.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "SyncService onBind");
        return syncAdapter == null ? null : syncAdapter.getSyncAdapterBinder();
    }
}
