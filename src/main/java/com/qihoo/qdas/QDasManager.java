package com.qihoo.qdas;

import android.content.Context;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * The push SDK's statistics, sent through the statistics SDK: the daily "push alive" event, and
 * each notification shown (push event type 1) with whether the user allows notifications.
 */
public class QDasManager {
    static final long ALIVE_INTERVAL = 24 * 60 * 60 * 1000L;

    public static void init(Context context) {
        QHStatAgent.init(context);
        startAliveEvent(context);
    }

    public static void startAliveEvent(Context context) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance(context);
        long now = System.currentTimeMillis();
        if (Math.abs(now - prefs.getStartAliveEventTime()) >= ALIVE_INTERVAL) {
            prefs.setStartAliveEventTime(now);
            QHStatAgent.onEvent(context, "push_alive");
        }
    }

    public static void notificationEnableEvent(Context context, PushMessageModel model) {
        boolean enabled = android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        QHStatAgent.onPushEvent(context, model.messageId, 1, enabled ? "enabled" : "disabled");
    }
}
