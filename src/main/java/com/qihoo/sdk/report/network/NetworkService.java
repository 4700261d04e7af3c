package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.event.EventReporter;

/**
 * Started by CommonUtil.startNetworkService: uploads the queue on the SDK's executor ("immediately"
 * sends even when the interval has not passed), then stops.
 */
public class NetworkService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final boolean immediately = intent != null && intent.getBooleanExtra("immediately", false);
        EventReporter.getExecutor(this).execute(new BaseTask(true) {
            @Override
            public void doTask() {
                if (immediately) {
                    DataUploader.upload(getApplicationContext(), true);
                } else {
                    DataUploader.checkUpload(getApplicationContext());
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
