/*
 * Keeps three cached notification builders, for walk, drive and park, under ids 100, 200 and 300,
 * each with its own click broadcast. Nothing happens unless setDebug(true) ran first, since allowD
 * starts false. Calling setFirstNotify(true) before init makes init post all three at once. show
 * looks up the builder by id, changes the title, text or icon only when given, re-stamps the time
 * and reposts. clear and clearAll cancel through the manager cached at init.
 */
package com.qihoo.msearch.base.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.msearch.map.R;

/**
 * 通知栏管理类
 */

public class NotifyUtils {

    public static final String NOTIFY_WAKING_CLICK = "cl_noticepush_walking";
    public static final String NOTIFY_DRVING_CLICK = "cl_noticepush_driving";
    public static final String NOTIFY_PAKING_CLICK = "cl_noticepush_parking";
    public static final String NOTIFY_INSTALL_CLICK = "cl_noticepush_install";
    /**
     * Same action string that NotifyNavigateUtils uses for its click broadcast.
     */
    public static final String NOTIFY_NAVIGATE_CLICK = "cl_noticepush_navigate";
    /**
     * These ids serve both as notification ids and as the switch keys in createBuilder and show.
     */
    public final static int notifyWakId = 100;
    public final static int notifyDrvId = 200;
    public final static int notifyPakId = 300;
    private static NotificationManager mNotificationManager;

    private static boolean allowD = false;
    /**
     * Read at build time, so it must be set before init to take effect.
     */
    private static boolean firstD = false;

    private static NotificationCompat.Builder
            mWakBuilder = null,
            mDrvBuilder = null,
            mPakBuilder = null;

    @SuppressWarnings("unused")
    private NotifyUtils() {

    }

    @SuppressWarnings("unused")
    private static PendingIntent getDefalutIntent(int flags, Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * 获取步行通知的点击PendingIntent,以广播形式发出
     */
    @SuppressWarnings("unused")
    private static PendingIntent getWakIntent(Context context) {
        Intent intent = new Intent(NOTIFY_WAKING_CLICK);
        // Distinct actions give the three builders separate PendingIntents even though they share
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @SuppressWarnings("unused")
    private static PendingIntent getDrvIntent(Context context) {
        Intent intent = new Intent(NOTIFY_DRVING_CLICK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @SuppressWarnings("unused")
    private static PendingIntent getPakIntent(Context context) {
        Intent intent = new Intent(NOTIFY_PAKING_CLICK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private static NotificationCompat.Builder createBuilder(Context c, int id, PendingIntent intent, PendingIntent delete) {
        // Fallback text for an id other than the three known ones.
        String msg = "Service is test";
        switch (id) {
            case notifyWakId:
                msg = "Walk is test";
                break;
            case notifyDrvId:
                msg = "Drive is test";
                break;
            case notifyPakId:
                msg = "Park is test";
                break;
            default:
                break;
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);

        builder.setContentTitle("360搜索•地图")
                .setContentText(msg)
                .setContentIntent(intent)
                .setDeleteIntent(delete)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)    //默认优先级
                .setAutoCancel(true)                                //设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)                                  //非持续通知
                .setSmallIcon(R.drawable.ic_launcher1);

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // For example, with firstD on, id 100 or 200 is posted with the default sound, vibration
        // and lights, while 300 is posted without them.
        if (firstD) {
            switch (id) {
                case notifyWakId:
                case notifyDrvId:
                    // The defaults stay on the cached builder, so later shows for walk and drive
                    // build with them too.
                    builder.setDefaults(Notification.DEFAULT_ALL);          //调用系统默认响声
                    break;
                case notifyPakId:
                    break;
                default:
                    break;
            }
            mNotificationManager.notify(id, builder.build());
        }

        return builder;
    }

    public static void init(Context c) {
        if (allowD) {
            //only notify on creation when firstD is set
            try {
                // All three builds share one try, so an exception in the walk builder leaves drive
                // and park null as well, and show then ignores them.
                mWakBuilder = createBuilder(c, notifyWakId, getWakIntent(c), null);
                mDrvBuilder = createBuilder(c, notifyDrvId, getDrvIntent(c), null);
                mPakBuilder = createBuilder(c, notifyPakId, getPakIntent(c), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDebug(boolean v) {
        allowD = v;
    }

    public static void setFirstNotify(boolean v) {
        firstD = v;
    }

    @SuppressWarnings("unused")
    public static void show(int id, String content) {
        // An empty title keeps the builder's current title, and icon 0 keeps its current icon.
        NotifyUtils.show(id, "", content, 0);
    }

    @SuppressWarnings("unused")
    public static void show(int id, String title, String content) {
        NotifyUtils.show(id, title, content, 0);
    }

    private static void show(int id, String title, String content, int icon) {
        if (allowD) {
            NotificationCompat.Builder builder = null;
            // An id other than 100, 200 or 300 finds no builder, and nothing is posted.
            switch (id) {
                case notifyWakId:
                    builder = mWakBuilder;
                    break;
                case notifyDrvId:
                    builder = mDrvBuilder;
                    break;
                case notifyPakId:
                    builder = mPakBuilder;
                    break;
                default:
                    break;
            }

            if (builder != null) {
                if (builder != null) {
                    // Changes persist on the cached builder, so a show without a title keeps the
                    // title from an earlier show.
                    if (!TextUtils.isEmpty(title)) {
                        builder.setContentTitle(title);
                    }

                    if (!TextUtils.isEmpty(content)) {
                        builder.setContentText(content);
                    }

                    if (icon != 0) {
                        builder.setSmallIcon(icon);
                    }

                    builder.setWhen(System.currentTimeMillis());
                    // mNotificationManager is set here because a non-null builder means
                    // createBuilder ran.
                    mNotificationManager.notify(id, builder.build());
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static void clear(int id) {
        // Can cancel any id, including the navigation and remote notifications, through this
        // manager.
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(id);
            }
        }
    }

    @SuppressWarnings("unused")
    public static void clearAll() {
        if (allowD) {
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
        }
    }

}
