/*
 * Builds and posts push notifications from a PushMessageModel and starts the screen a message
 * points to. showNotification creates the shared Volley queue once, then showPushNotification
 * looks up the app icon and the custom layout's resource ids by name and stores them in static
 * fields. If no layout is found, it posts a plain notification. Otherwise it fills a RemoteViews,
 * downloads any icon and notify_image URLs one after the other through getNotifyImage, and then
 * calls notificationNotify. notificationNotify wraps the message in a service PendingIntent, takes
 * an id from the static counter, and gets a platform Notification built by API level in
 * getNotification; the open methods start activities that carry the message as "key_message".
 */
package com.qihoo.pushsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.net.URISyntaxException;

public class NotificationUtil {

    public static final String TAG = NotificationUtil.class.getSimpleName();

    /**
     * Shared Volley queue, created by the first showNotification call and reused for every later
     * download; getNotifyImage adds to it, so that call must come first.
     */
    private static RequestQueue mQueue;

    /**
     * Counter shared by every post: its value before the increment is the PendingIntent request
     * code, and the incremented value is the notification id. Starting at 100, the first post uses
     * request code 100 and id 101.
     */
    private static int MESSAGE_ID = 100;
    /**
     * Resource ids looked up by name on each showPushNotification call; 0 means no such resource,
     * and a layout id of 0 selects the plain notification path.
     */
    private static int qihoo_push_layout_id = 0;
    private static int qihoo_push_layout_title_id = 0;
    private static int qihoo_push_layout_description_id = 0;
    private static int qihoo_push_layout_image_id = 0;
    private static int qihoo_push_layout_notify_image_id = 0;
    private static int qihoo_push_layout_time_id = 0;


    /**
     * Receives the downloaded bitmap, or null when the download failed, so each step of the
     * download chain continues either way.
     */
    private interface Callback {
        void callback(Bitmap bitmap);
    }

    /**
     * 展示通知栏
     */
    public static void showNotification(Context context, final PushMessageModel message) {
        if (message == null) {
            return;
        }

        // The queue is built from the first caller's context and kept for all later calls.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        showPushNotification(context, message);
    }



    private static void showPushNotification(final Context context, final PushMessageModel pushMessageModel) {
        int iconId = 0;
        try {
            // The app's own icon is the fallback image and the large icon. If this lookup throws,
            // iconId stays 0 and the id fields keep the values from an earlier call.
            iconId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
            // A configured layout name replaces the default, but the child view ids are always
            // looked up under the fixed names below, so a custom layout must reuse those ids.
            String LAYOUT_NAME = PushClientConfig.getUserDefinedLayoutName();

            if (TextUtils.isEmpty(LAYOUT_NAME)) {
                LAYOUT_NAME = "qihoo_push_layout";
            }

            qihoo_push_layout_id = getQihooPushLayoutViewId(context, LAYOUT_NAME, "layout");
            qihoo_push_layout_title_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_title", "id");
            qihoo_push_layout_description_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_description", "id");
            qihoo_push_layout_image_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_image", "id");
            qihoo_push_layout_notify_image_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_notify_image", "id");
            qihoo_push_layout_time_id = getQihooPushLayoutViewId(context, "qihoo_push_layout_time", "id");
        } catch (Throwable e) {
        }

        //没有可处理点击的推送Service时不弹出Notification
        if (PushMessageManager.getInstance().getPushIntentServiceClazz(context) == null) {
            return;
        }

        // No layout was found, so a standard title and description notification is posted with no
        // custom views.
        if (qihoo_push_layout_id == 0) {
            notificationNotify(context, pushMessageModel, iconId, null);
            return;
        }

        // Copied into a final local so the anonymous callbacks below can capture it.
        final int finalIconId = iconId;
        final RemoteViews views = new RemoteViews(context.getPackageName(), qihoo_push_layout_id);
        views.setTextViewText(qihoo_push_layout_title_id, pushMessageModel.title);
        views.setTextViewText(qihoo_push_layout_description_id, pushMessageModel.description);
        views.setTextViewText(qihoo_push_layout_time_id, DateUtils.getCurTime());

        // With no icon URL, the app icon fills the image view and only the notify_image download,
        // if any, is awaited. With an icon URL, the icon is downloaded first and then the
        // notify_image. The notification is posted once, from the innermost callback. A failed
        // download leaves that view unchanged but still posts.
        if (TextUtils.isEmpty(pushMessageModel.icon))
        {
                views.setImageViewBitmap(qihoo_push_layout_image_id, BitmapFactory.decodeResource(context.getResources(), iconId));

                if (TextUtils.isEmpty(pushMessageModel.notify_image))
                {
                    notificationNotify(context, pushMessageModel, iconId, views);
                }
                else
                {
                    getNotifyImage(pushMessageModel.notify_image, new Callback() {
                        public void callback(Bitmap bitmap) {
                            if (bitmap != null) {
                                views.setImageViewBitmap(qihoo_push_layout_notify_image_id, bitmap);
                            }

                            notificationNotify(context, pushMessageModel, finalIconId, views);
                        }
                    });
                }
        }
        else
        {
            getNotifyImage(pushMessageModel.icon, new Callback() {
            public void callback(Bitmap bitmap) {
                if (bitmap != null) {
                    views.setImageViewBitmap(qihoo_push_layout_image_id, bitmap);
                }

                if (TextUtils.isEmpty(pushMessageModel.notify_image)) {
                    notificationNotify(context, pushMessageModel, finalIconId, views);
                } else {
                    getNotifyImage(pushMessageModel.notify_image, new Callback() {

                        public void callback(Bitmap bitmap) {
                            if (bitmap != null) {
                                views.setImageViewBitmap(qihoo_push_layout_notify_image_id, bitmap);
                            }

                            notificationNotify(context, pushMessageModel, finalIconId, views);
                        }
                    });
                }
            }
        });
        }
    }


    /**
     * From Lollipop on, returns the resource named by the configured alpha icon name, or by the
     * default name when none is set, trying drawable first and then mipmap. If neither is found,
     * or on older versions, the app icon id is returned unchanged.
     */
    private static int getSmallIcon(Context context, int iconId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String defaultSmallIcon = TextUtils.isEmpty(PushClientConfig.getAlphaIconName()) ?
                    "q_push_notification_default_small_icon" : PushClientConfig.getAlphaIconName();

            int smallIcon = getQihooPushLayoutViewId(context, defaultSmallIcon, "drawable");

            if (smallIcon <= 0) {
                smallIcon = getQihooPushLayoutViewId(context, defaultSmallIcon, "mipmap");
            }

            if (smallIcon > 0) {
                iconId = smallIcon;
            }
        }

        return iconId;
    }

    /**
     * Queues an asynchronous download. Width and height of 0 keep the image at full size, and
     * RGB_565 drops alpha to use half the memory of ARGB_8888. Both success and error end in the
     * callback, the error with null, so the posting chain always finishes.
     */
    private static void getNotifyImage(final String url, final Callback callback) {
        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        callback.callback(bitmap);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        callback.callback(null);
                    }
                });
        mQueue.add(request);
    }


    private static void notificationNotify(Context context, PushMessageModel message, int iconId, RemoteViews views) {

        // Tapping the notification starts the push intent service, with the whole message as the
        // "key_message" extra.
        Intent intent = new Intent(context, PushMessageManager.getInstance().getPushIntentServiceClazz(context));
        intent.putExtra("key_message", message);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. The request code
        // changes on every post because MESSAGE_ID advances each time.
        PendingIntent pendingIntent = PendingIntent.getService(context, MESSAGE_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = getNotification(context, notificationManager, pendingIntent,
                message, iconId, views);

        // With a positive maximum, ids cycle from 0 to max-1, so a new post replaces the one in
        // the same slot. With max 5, counter values 101 and 102 post ids 1 and 2, and 105 reuses
        // id 0. With 0 or less, every post gets a fresh id.
        int max = PushClientConfig.getMaxNotificationNumber();

        if (max > 0) {
            notificationManager.notify(++MESSAGE_ID % max, notification);
        } else {
            notificationManager.notify(++MESSAGE_ID, notification);
        }

    }

    /**
     * Builds the Notification for the running API level. Oreo and later post through a channel;
     * Jelly Bean to Nougat and 3.1 to 4.0 use Notification.Builder; older versions use
     * NotificationCompat. Custom views, when given, replace the title and text.
     */
    public static Notification getNotification(Context context, NotificationManager manager, PendingIntent pendingIntent,
                                               PushMessageModel message, int iconId, RemoteViews views) {
        Notification notification = null;

        // Android8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // default-Channel
            String channelID = "ID";
            String channelName = "Channel";

            // One fixed channel id is shared by all messages. Creating a channel whose id already
            // exists keeps its earlier light, vibration and sound settings, so the per-message
            // flags only take effect when the channel is first made.
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            //灯光
            if (message.isLight == 1) {
                channel.enableLights(true);//允许闪光
                channel.setLightColor(Color.GREEN);
            }
            //震动
            if (message.isVibrate == 1) {
                channel.enableVibration(true);
            }
            //响铃
            if (message.isRing == 1) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);


            Notification.Builder builder = new Notification.Builder(context, channel.getId());
            if (views != null) {
                builder.setCustomContentView(views);
            } else {
                builder.setContentTitle(message.title)
                        .setContentText(message.description);
            }

            // The small icon may be the alpha icon from getSmallIcon, while the large icon is
            // always decoded from the app icon id.
            builder.setSmallIcon(getSmallIcon(context, iconId))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL) // 角标
                    .setWhen(System.currentTimeMillis())
                    .setTicker(message.title)
                    .setDefaults(Notification.DEFAULT_ALL) // 声音、闪光和振动效果
                    .setContentIntent(pendingIntent);   // 点击查看
            // Only an isClearable value of exactly 1 dismisses the notification on tap; any other
            // value keeps it.
            if (message.isClearable == 1) {
                builder.setAutoCancel(true);
            } else {
                builder.setAutoCancel(false);
            }

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            Notification.Builder builder = new Notification.Builder(context);

            if (views != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setCustomContentView(views);
                } else {
                    builder.setContent(views);
                }
            } else {
                builder.setContentTitle(message.title)
                        .setContentText(message.description);
            }

            builder.setSmallIcon(getSmallIcon(context, iconId))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                    .setContentIntent(pendingIntent)
                    .setTicker(message.title)
                    .setWhen(System.currentTimeMillis());
            if (message.isClearable == 1) {
                builder.setAutoCancel(true); // 设置点击之后notification消失
            } else {
                builder.setAutoCancel(false); // 设置点击之后notification不消失
            }

            notification = builder.getNotification();

            // Before Oreo there are no channels, so the light, vibration and sound choices are
            // written onto the built notification instead.
            shouldLightVibrateSound(message, notification);

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Android 3.1 到 4.0.4

            Notification.Builder builder = new Notification.Builder(context);

            if (views != null) {
                builder.setContent(views);
            } else {
                builder.setContentTitle(message.title)
                        .setContentText(message.description);
            }

            // Only this branch marks the notification as ongoing, so the user cannot swipe it
            // away.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                    .setSmallIcon(getSmallIcon(context, iconId))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(message.title)
                    .setOngoing(true);
            if (message.isClearable == 1) {
                builder.setAutoCancel(true); // 设置点击之后notification消失
            } else {
                builder.setAutoCancel(false); // 设置点击之后notification不消失
            }

            notification = builder.getNotification();

            shouldLightVibrateSound(message, notification);

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            // Android 2.0 到 3.0

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            if (views != null) {
                builder.setContent(views);
            } else {
                builder.setContentTitle(message.title)
                        .setContentText(message.description);
            }

            builder.setSmallIcon(getSmallIcon(context, iconId))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                    .setTicker(message.title)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis());
            if (message.isClearable == 1) {
                builder.setAutoCancel(true); // 设置点击之后notification消失
            } else {
                builder.setAutoCancel(false); // 设置点击之后notification不消失
            }

            notification = builder.getNotification();

            shouldLightVibrateSound(message, notification);
        }

        return notification;
    }

    /**
     * Each flag that equals 1 adds its effect: a green LED blinking one second on and one second
     * off, the default vibration, or the default sound. Any other value leaves the notification as
     * built.
     */
    private static void shouldLightVibrateSound(PushMessageModel message, Notification notification) {
        //灯光
        if (message.isLight == 1) {
            notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;
        }
        //振动
        if (message.isVibrate == 1) {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        }
        //响铃
        if (message.isRing == 1) {
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        }
    }

    /**
     * 按名称和类型获取资源ID
     */
    private static int getQihooPushLayoutViewId(Context context, String idName, String idType) {
        // getIdentifier returns 0 when the app package has no resource of that name and type. A
        // null context also gives 0, which every caller treats as not found.
        return context == null ? 0 : context.getApplicationContext().getResources()
                .getIdentifier(idName, idType, context.getPackageName());
    }


    /**
     * 打开配置的跳转应用界面
     */
    public static void openAppActivity(Context context, PushMessageModel message) {
        if (context == null) {
            return;
        }

        if (message == null) {
            return;
        }

        if (TextUtils.isEmpty(message.jumpTo)) {
            return;
        }

        // jumpTo is read as an activity class name inside this app's package. A failure to start
        // it is swallowed.
        ComponentName componentName = new ComponentName(context.getPackageName(), message.jumpTo);

        try {
            Intent intent = new Intent();
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_message", message);
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Throwable throwable) {
        }
    }


    /**
     * 按照Uri跳转
     */
    public static void openAppActivityWithUri(Context context, PushMessageModel message) {
        if (message == null) {
            return;
        }

        if (TextUtils.isEmpty(message.jumpTo)) {
            return;
        }

        Intent intent = null;
        try {
            // jumpTo is parsed as an intent URI. NEW_TASK is also added on the parsed intent so it
            // can start from any context.
            intent = Intent.parseUri(message.jumpTo, Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A malformed URI leaves intent null, so nothing is started.
        if (intent == null) {
            return;
        }

        intent.putExtra("key_message", message);
        context.startActivity(intent);
    }

    /**
     * 按照系统Web浏览器打开
     */
    public static void openSystemWeb(Context context, PushMessageModel message) {
        if (message == null) {
            return;
        }

        if (TextUtils.isEmpty(message.jumpTo)) {
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_VIEW with the jumpTo URI lets the system pick a handler, such as a browser.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(message.jumpTo);
        intent.setData(content_url);

        context.startActivity(intent);
    }

    public static void openApp(Context context, PushMessageModel message) {
        // Starts the app's launcher activity with the message. CLEAR_TOP together with SINGLE_TOP
        // brings an existing instance to the front and delivers the intent to it, instead of
        // stacking a new copy.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("key_message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }
}
