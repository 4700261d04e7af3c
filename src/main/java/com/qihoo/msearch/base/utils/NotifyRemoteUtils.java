/*
 * Shows a notification with a custom RemoteViews layout under id 400 and rewrites its content line
 * on each show. allowD starts false, so setDebug(true) must come before init and every other call,
 * or nothing is built, posted or cancelled. init builds the builder and layout once and caches the
 * NotificationManager that show relies on. show edits the cached layout's text and reposts, while
 * hide, clear and clearAll cancel by id or cancel everything.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qihoo.msearch.map.R;

/**
 * 通知栏管理类
 */

public class NotifyRemoteUtils {

    /**
     * Broadcast action fired when the notification is clicked.
     */
    public static final String NOTIFY_REMOTE_CLICK = "cl_noticepush_remote";
    public final static int notifyCustomId = 400;
    private static NotificationManager mNotificationManager;

    private static boolean allowD = false;

    private static NotificationCompat.Builder
            mRemoteBuilder = null;

    private static RemoteViews mRemoteViews;

    @SuppressWarnings("unused")
    private NotifyRemoteUtils() {

    }

    @SuppressWarnings("unused")
    private static PendingIntent getDefalutIntent(int flags, Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }

    private static PendingIntent getRemoteIntent(Context context) {
        Intent intent = new Intent(NOTIFY_REMOTE_CLICK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ObsoleteSdkInt")
    private static NotificationCompat.Builder createBuilder(Context context, PendingIntent clickIntent, PendingIntent delIntent) {
        // The layout is kept in a static field so show can change its text after the builder
        // exists.
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        mRemoteViews.setImageViewResource(R.id.iv_img, R.drawable.ic_launcher1);
        mRemoteViews.setTextViewText(R.id.tv_title, "360搜索•地图");
        // Initial content text, replaced on each show.
        mRemoteViews.setTextViewText(R.id.tv_content, "自定义内容");


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(clickIntent)
                .setDeleteIntent(delIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)    //默认优先级
                .setAutoCancel(true)                                //设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)                                  //非持续通知
                .setDefaults(Notification.DEFAULT_ALL)              //调用系统默认响声
                .setSmallIcon(R.drawable.ic_launcher1);

        // On API 17 and above the layout is set only as the expanded content view; on older
        // versions it is the regular content view.
        if (Build.VERSION.SDK_INT > 16) {
            builder.setCustomBigContentView(mRemoteViews);
        } else {
            builder.setCustomContentView(mRemoteViews);
        }

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return builder;
    }

    public static void init(Context c) {
        if (allowD) {
            //never notify when init builder and first build
            try {
                // A failure here leaves mRemoteBuilder null, so later show calls post nothing.
                mRemoteBuilder = createBuilder(c, getRemoteIntent(c), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDebug(boolean v) {
        allowD = v;
    }

    public static void show(String content) {
        if (allowD) {
            NotificationCompat.Builder builder = mRemoteBuilder;
            if (builder != null) {
                if (mRemoteViews != null) {
                    // The new text goes into the layout the builder already holds, before build,
                    // so the posted notification carries it.
                    mRemoteViews.setTextViewText(R.id.tv_content, content);
                }

                builder.setWhen(System.currentTimeMillis());
                // mNotificationManager is set here because a non-null builder means createBuilder
                // ran.
                mNotificationManager.notify(notifyCustomId, builder.build());
            }
        }
    }

    public static void hide() {
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(notifyCustomId);
            }
        }
    }

    /**
     * Cancels any id, not just 400, through the same manager.
     */
    public static void clear(int id) {
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(id);
            }
        }
    }

    /**
     * cancelAll removes every notification this app has posted, including those from the other
     * notify utilities.
     */
    public static void clearAll() {
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
        }
    }

}
