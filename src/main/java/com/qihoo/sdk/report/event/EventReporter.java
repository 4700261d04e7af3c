package com.qihoo.sdk.report.event;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.ReportJsonBuilder;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Turns custom events into records of the upload queue. All of the SDK's work runs in order on
 * one background executor, getExecutor.
 */
public final class EventReporter {
    /** The report settings fetched for the event being handled on this thread. */
    public static final ThreadLocal<Bundle> bundleHolder = new ThreadLocal<Bundle>();
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor(Context context) {
        if (executor == null || executor.isShutdown()) {
            executor = CommonUtil.createExecutor();
        }
        return executor;
    }

    /**
     * Queues one event (sampling plan NONE is never sampled out); an L9 event is uploaded at once,
     * others when DataUploader.checkUpload finds the interval of their level has passed.
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, ?> map, int acc,
                               QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan samplingPlan,
                               String testCase, AbTestTag testTag) {
        try {
            CommonUtil.fetchSamplingConfig(context, CommonUtil.loadAppKey(context));
            if (samplingPlan != QHStatAgent.SamplingPlan.NONE
                    && !GlobalConfig.isSampled(context, CommonUtil.loadAppKey(context))) {
                CommonUtil.logDebug("EventReporter", "sampled out: " + eventId);
                return;
            }
            Map<String, ?> segmentation = map;
            JSONObject event = ReportJsonBuilder.buildEventJson(context, eventId, label, segmentation, acc,
                    testCase, testTag, System.currentTimeMillis());
            DataUploader.saveEvent(context, event, level == QHStatAgent.DataUploadLevel.L9, level);
        } catch (Throwable e) {
            CommonUtil.logError("EventReporter", "onEvent " + eventId, e);
        } finally {
            bundleHolder.remove();
        }
    }
}
