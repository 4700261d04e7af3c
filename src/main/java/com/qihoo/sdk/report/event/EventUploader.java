package com.qihoo.sdk.report.event;

import android.content.Context;

import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.CommonUtil;

/**
 * Real-time events (registration, pay, order, and events the config marks with "t"): the queue is
 * uploaded right after such an event.
 */
public final class EventUploader {
    public static void report(Context context, String eventId) {
        CommonUtil.logDebug("EventUploader", "real-time event " + eventId);
        DataUploader.upload(context, true);
    }
}
