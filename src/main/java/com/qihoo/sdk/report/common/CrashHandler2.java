/*
 * Reports an uncaught exception as a fatal stack-trace record, then passes the crash on.
 * uncaughtException limits reports per day with a counter kept in PrefStore, which DailyRecord
 * resets each day. It builds a JSON record with ReportJsonBuilder and hands it to DataUploader. It
 * then delegates to defaultHandler, or kills the process when there is none. Callers set context
 * and defaultHandler on the shared instance from getInstance; a null context is fetched from
 * GlobalConfig.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.qihoo.sdk.report.cache.DataUploader;

import org.json.JSONObject;

/**
 * 捕获异常
 */
public final class CrashHandler2 implements java.lang.Thread.UncaughtExceptionHandler {


    /**
     * Android全局 context
     */
    public Context context;
    /**
     * Receives each crash after the report step; when null, the finally block kills the process
     * instead.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    // CrashHandler实例
    private static CrashHandler2 instance;

    /**
     * Stack-trace text, device id and time of the crash being reported, kept in fields between
     * steps of uncaughtException.
     */
    private Object lastError;
    private String deviceId;
    private long crashTime;

    /**
     * 检查是从异常中恢复
     */
    private static volatile boolean handlingCrash = false;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler2() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static synchronized CrashHandler2 getInstance() {

        if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler2();
            return instance;
        }

    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        long mCount = 0L;
        // This static flag is never cleared here, so once a crash is being handled, any later call
        // only logs and returns, without reaching the finally block that delegates or kills.
        if (handlingCrash) {
            CommonUtil.logError("MyCrashHandler", "re-catched exception", ex);
            return;
        }
        handlingCrash = true;
        CommonUtil.logDebug("qh-threadname", thread.getName());
        try {
            if (context == null) {
                context = GlobalConfig.getApplicationContext();
                if (context == null) {
                    // Returning here still runs the finally block, so the crash is passed on
                    // without being reported.
                    return;
                }
            }

            try {
                // 如果是当天的第一次上报，将近期异常数量初始化为空
                if (DailyRecord.isRecordedToday(context, DailyRecord.PrefKey.TodayExceptionDate.name())) {
                    mCount = PrefStore.getLong(null, context, "TodayException", Long.valueOf(0L));
                } else {
                    // On the first crash of a new day the stored count is reset and mCount stays
                    // 0.
                    PrefStore.putLong(context, "TodayException", Long.valueOf(0L));
                    DailyRecord.markToday(context, DailyRecord.PrefKey.TodayExceptionDate.name());
                }
                // 如果异常数量超过管理器的信任域值，直接返回
                if (mCount >= GlobalConfig.getMaxExceptionCount(context)) {
                    // Example with a limit of 3: the day's first three crashes see counts 0, 1 and
                    // 2 and are reported; the fourth sees 3 and returns here, still passing
                    // through finally.
                    return;
                }
                // 异常数量+1
                PrefStore.putLong(context, "TodayException", Long.valueOf(mCount + 1));
            } catch (Throwable e) {
            }

            try {
                String stackTrace = CommonUtil.getStackTraceText(ex);
                Log.e("Error",stackTrace);
                lastError = stackTrace;
                deviceId = CommonUtil.getDeviceUniqueId(context);
                crashTime = System.currentTimeMillis();
                JSONObject reportJson = ReportJsonBuilder.buildStackJson(lastError.toString(), "fatal", deviceId, crashTime, GlobalConfig.getVersion());
                CommonUtil.logDebug("QHStatAgent",reportJson.toString());

                if (!lastError.equals("")) {
                    DataUploader.upload(context, SessionManager.getSessionId(context), reportJson);
                    // Pauses one second after the upload call, before the finally block hands the
                    // crash on.
                    Thread.sleep(1000);
                }
            } catch (Throwable e) {
                CommonUtil.logError("Error", "", e);
            }
        } catch (Throwable e) {
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
            }

        }

    }
}
