/*
 * Runs as a notification listener, which the system binds once the user grants notification
 * access. Each posted or removed notification calls checkConn(), which calls
 * PushService.checkPushAlive at most once per minute. Exceptions are swallowed so a failed check
 * cannot crash the listener.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {
    private static final String TAG = NotificationService.class.getSimpleName();
    private long mNowTime;
    /**
     * Set when the instance is created, so the first check comes at least a minute after creation.
     */
    private long mLastTime = System.currentTimeMillis();
    private long ONE_MINUTE = 1 * 60 * 1000;

    @Override
    @TargetApi(18)
    public void onNotificationPosted(StatusBarNotification notification) {
        LogUtils.d(TAG, "onNotificationPosted");
        try {
            checkConn();
        } catch (Throwable e) {

        }
    }

    @Override
    @TargetApi(18)
    public void onNotificationRemoved(StatusBarNotification notification) {
        LogUtils.d(TAG, "onNotificationRemoved");
        try {
            checkConn();
        } catch (Throwable e) {

        }
    }


    private void checkConn() {
        mNowTime = System.currentTimeMillis();
        // For example, a last check at 60,000 ms and a notification at 100,000 ms gives 40,000,
        // which is under a minute, so nothing runs. At 120,000 the check runs and the timestamp
        // moves forward.
        if (Math.abs(mNowTime - mLastTime) >= ONE_MINUTE) {
            LogUtils.d(TAG, "checkConn");
            PushService.checkPushAlive(NotificationService.this);
            mLastTime = mNowTime;
        }
    }

    @Override
    @TargetApi(21)
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        // The base implementation forwards to the single-argument callback, so on API 21 and later
        // the throttled check above still runs.
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    @TargetApi(21)
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationRemoved(sbn, rankingMap);
    }
}
