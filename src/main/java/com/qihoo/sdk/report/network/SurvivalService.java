/*
 * Runs a one-time background report that the app is alive. Starting the service runs onCreate,
 * which initialises global config and hands a task to a new thread named ss. That task initialises
 * the stat agent and config, and initialises the uploader and sender only if they are not yet
 * initialised. It then sends a JSON object holding a header built with the app key and type 1. A
 * successful send stamps today's send date and time; a failed one caches the header locally at
 * level L5, at most once per day. The task stops the service after a normal attempt.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.DailyRecord;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.HeaderBuilder;

import org.json.JSONObject;

public class SurvivalService extends Service {

    /**
     * Handed to any client in onBind; LocalBinder declares no methods, so binding gives a client
     * only a connection.
     */
    private IBinder binder = new LocalBinder();

    /**
     * A second call while the service is alive does not rerun onCreate, so a report is attempted
     * only when the service is created.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, SurvivalService.class));
    }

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
            // Runs on the main thread before the worker starts; the task later reloads config with
            // load.
            GlobalConfig.init(getApplicationContext());

            CommonUtil.log("SurvivalService", "后台活跃上传服务已启动");

            BaseTask task = new BaseTask(false) {

                @Override
                public void doTask() throws Throwable {
                    try {
                        QHStatAgent.init(getApplicationContext());
                        GlobalConfig.load(SurvivalService.this.getApplicationContext());
                        if (!DataUploader.isInitialized()) {
                            DataUploader.init(SurvivalService.this.getApplicationContext());
                        }
                        if (!NetworkSender.isInitialized()) {
                            NetworkSender.init(SurvivalService.this.getApplicationContext());
                        }
                        JSONObject header = HeaderBuilder.buildHeader(getApplicationContext(), CommonUtil.loadAppKey(getApplicationContext()), false);
                        JSONObject data = new JSONObject();
                        data.put("header", header);
                        data.put("type", 1);
                        CommonUtil.log("SurvivalService", data.toString());
                        // A failed send is not retried here; the header goes to the local cache
                        // instead.
                        if (!NetworkSender.send(getApplicationContext(), data)) {
                            CommonUtil.log("SurvivalService", "发送失败，加入本地缓存");
                            // The save-date record limits the cache to one entry per day: with two
                            // failures on the same day, only the first header is stored.
                            if (!DailyRecord.isRecordedToday(getApplicationContext(), DailyRecord.PrefKey.SurvivalSaveDate.name())) {
                                DataUploader.saveClientData(getApplicationContext(), header, 1L, QHStatAgent.DataUploadLevel.L5);
                                DailyRecord.markToday(getApplicationContext(), DailyRecord.PrefKey.SurvivalSaveDate.name());
                            }
                        } else {
                            clearSendRecord(getApplicationContext());
                        }
                        // Reached only when nothing was thrown; a throw skips stopSelf and the
                        // service keeps running.
                        stopSelf();
                    } catch (Throwable e) {
                        // Flag 2 of the feedback setting decides whether the error is also
                        // reported through the stat agent under the dcsdk tag.
                        if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                            QHStatAgent.onError(getApplicationContext(), CommonUtil.getStackTraceText(e), "dcsdk");
                        }
                        CommonUtil.logError("SurvivalService", "", e);
                    }
                }
            };

            new Thread(task, "ss").start();
        } catch (Throwable e) {
            CommonUtil.logError("SurvivalService", "", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and makes a fresh report attempt.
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

    /**
     * Records a successful send as today's send date plus the current time, stored under two
     * separate keys.
     */
    private static void clearSendRecord(Context context) {
        DailyRecord.markToday(context, DailyRecord.PrefKey.SurvivalSendDate.name());
        DailyRecord.saveTime(context, DailyRecord.PrefKey.SurvivalSendTime.name());
    }
}
