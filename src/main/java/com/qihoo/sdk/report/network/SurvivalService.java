package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.ThrowingRunnable;
import com.qihoo.sdk.report.cache.OfflineCacheManager;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.LogUtils2;
import com.qihoo.sdk.report.common.PrefsUtils;
import com.qihoo.sdk.report.common.PrefsUtils.PrefKey;
import com.qihoo.sdk.report.common.SdkEnvUtils;
import com.qihoo.sdk.report.common.SdkInitializer;

import org.json.JSONObject;

/**
 * Background service that sends one daily-activity record (type 1) off the main thread and then
 * stops itself.
 */
public class SurvivalService extends Service {

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SdkEnvUtils.init(getApplicationContext());

            LogUtils2.log("SurvivalService", "后台活跃上传服务已启动");

            // Init, send and caching run on a separate thread so onCreate returns without waiting
            // on network or disk.
            ThrowingRunnable task = new ThrowingRunnable() {

                @Override
                public void execute() throws Throwable {
                    try {
                        SdkInitializer.init(getApplicationContext());
                        SdkEnvUtils.loadConfig(SurvivalService.this.getApplicationContext());
                        // Caches and uploader are set up only once per process; a second start
                        // reuses them.
                        if (!OfflineCacheManager.isInitialized()) {
                            OfflineCacheManager.init(SurvivalService.this.getApplicationContext());
                        }
                        if (!SurvivalUploader.isInitialized()) {
                            SurvivalUploader.init(SurvivalService.this.getApplicationContext());
                        }
                        JSONObject header = HeaderBuilder.build(getApplicationContext(), LogUtils2.getAppKey(getApplicationContext()), false);
                        JSONObject data = new JSONObject();
                        data.put("header", header);
                        data.put("type", 1);
                        LogUtils2.log("SurvivalService", data.toString());
                        // On a failed send the header is cached at most once per calendar day,
                        // tracked by the SurvivalSaveDate preference, so repeated restarts do not
                        // pile up duplicates.
                        if (!SurvivalUploader.send(getApplicationContext(), data)) {
                            LogUtils2.log("SurvivalService", "发送失败，加入本地缓存");
                            if (!PrefsUtils.isSameDay(getApplicationContext(), PrefKey.SurvivalSaveDate.name())) {
                                OfflineCacheManager.save(getApplicationContext(), header, 1L, QHStatAgent.DataUploadLevel.L5);
                                PrefsUtils.saveDate(getApplicationContext(), PrefKey.SurvivalSaveDate.name());
                            }
                        } else {
                            // A successful send records today's date and time under the send keys.
                            clearSendRecord(getApplicationContext());
                        }
                        // Reached only when no exception is thrown; after a failure the service
                        // stays running.
                        stopSelf();
                    } catch (Throwable e) {
                        // Errors are forwarded to the stat agent only when bit flag 2 is set in
                        // the report flags; they are always logged.
                        if (LogUtils2.isFlagSet(SdkEnvUtils.getReportFlags(getApplicationContext()), 2)) {
                            QHStatAgent.onError(getApplicationContext(), LogUtils2.getStackTraceString(e), "dcsdk");
                        }
                        LogUtils2.logError("SurvivalService", "", e);
                    }
                }
            };

            new Thread(task, "ss").start();
        } catch (Throwable e) {
            LogUtils2.logError("SurvivalService", "", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // runs onCreate and the upload again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private static void clearSendRecord(Context context) {
        PrefsUtils.saveDate(context, PrefKey.SurvivalSendDate.name());
        PrefsUtils.saveTime(context, PrefKey.SurvivalSendTime.name());
    }
}
