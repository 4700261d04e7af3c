/*
 * Posts and cancels one ongoing navigation notification under the fixed id 6001. init must run
 * before show: it builds the cached builder with a click broadcast and caches the
 * NotificationManager, which show uses without a null check. Every call except getNotification is
 * gated by allowD, which starts true.
 */
package com.qihoo.msearch.base.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.qihoo.msearch.map.R;

/**
 * 通知栏管理类
 */

public class NotifyNavigateUtils {
    public final static int notifyNaviId = 6001;

    private static NotificationManager mNotificationManager;

    private static boolean allowD = true;

    private static NotificationCompat.Builder
            mNaviBuilder = null;


    private NotifyNavigateUtils() {

    }


    private static PendingIntent getClickIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per action string,
        // refreshed on each call.
        Intent intent = new Intent("cl_noticepush_navigate");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    private static NotificationCompat.Builder createBuilder(Context context, PendingIntent clickIntent, PendingIntent delIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle("360搜索•地图")
                .setContentText("正在为您导航")
                .setContentIntent(clickIntent)
                .setDeleteIntent(delIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)    //默认优先级
                .setAutoCancel(true)                                //设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(true).setSmallIcon(R.drawable.ic_launcher1);//设置为持续通知

        // The manager is cached on the first builder creation and reused by show and hide.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return builder;
    }

    public static void setDebug(boolean v) {
        allowD = v;
    }

    public static void init(Context c) {
        // With allowD off, init leaves the builder null, so show does nothing and getNotification
        // returns null.
        if (allowD) {
            //never notify when init builder and first build
            mNaviBuilder = createBuilder(c, getClickIntent(c), null);
        }
    }

    public static Notification getNotification() {
        // Builds a new Notification from the cached builder on each call, without checking allowD.
        return mNaviBuilder == null ? null :
                mNaviBuilder.build();
    }

    public static void show() {
        if (allowD) {
            if (mNaviBuilder != null) {
                // Re-stamping the time before each post lets the same id be reposted with a fresh
                // timestamp, replacing the earlier notification.
                mNaviBuilder.setWhen(System.currentTimeMillis());
                mNotificationManager.notify(notifyNaviId, mNaviBuilder.build());
            }
        }
    }

    public static void hide() {
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(notifyNaviId);
            }
        }
    }

}
