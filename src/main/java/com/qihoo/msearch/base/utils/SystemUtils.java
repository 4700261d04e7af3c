package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.push.QPushHandlerService;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.shenbian.QihooApplication;

import java.util.List;

/**
 * The app's dealings with the system: the screen, the lock screen and the window flags of the
 * navigation and traffic screens, the app's tasks and processes, and the start of statistics, the
 * scene-recognition service and push once the user has agreed (QDAS_AGREE in "QSRSelf").
 */
public class SystemUtils {
    /** isAppAlive: not running, in front, in the background. */
    public static final int APP_DEAD = 0;
    public static final int APP_FOREGROUND = 1;
    public static final int APP_BACKGROUND = 2;

    /**
     * The scene-recognition service, QSRSelfService, by name: the start of the app (the Application,
     * the agreement) starts it without loading the service and all it stands on.
     */
    private static final String AUTO_SERVICE = "com.qihoo.msearch.base.utils.QSRSelfService";
    /** Its extra that tells who started it (QSRSelfService.SERVICE_SRC_VALUE); "1000" is the app. */
    private static final String SERVICE_SRC_VALUE = "com.qihoo.msearch.service_src_value";
    /** Its actions that show and hide the running notification while a navigation goes on. */
    public static final String ACTION_FOREGROUND_START = "com.qihoo.msearch.service_foreground_start";
    public static final String ACTION_FOREGROUND_STOP = "com.qihoo.msearch.service_foreground_stop";

    private static final int LOCK_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Brings the app's task to the front (from a float view or the lock screen). */
    public static void moveTaskToFrontEx(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks != null && !tasks.isEmpty()) {
            tasks.get(0).moveToFront();
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launch);
        }
    }

    public static void moveTaskToBackEx(Activity activity) {
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }

    /** Turns the screen on for a few seconds. */
    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "qmap:wake");
        lock.acquire(3000);
    }

    /** The name of the current process, or "" when it is not found. */
    public static String getProcessName(Context context) {
        return QihooApplication.getCurProcessName(context);
    }

    /** Shows the app's running notification from its service while a navigation goes on. */
    public static void startForegroundService(Activity activity) {
        foregroundRequest(activity, ACTION_FOREGROUND_START);
    }

    public static void stopForegroundService(Activity activity) {
        foregroundRequest(activity, ACTION_FOREGROUND_STOP);
    }

    private static void foregroundRequest(Activity activity, String action) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, AUTO_SERVICE);
        intent.setAction(action);
        intent.putExtra(SERVICE_SRC_VALUE, "1000");
        try {
            activity.startService(intent);
        } catch (RuntimeException e) {
            LogUtils.e("SystemUtils", e);
        }
    }

    /**
     * Lock: the window no longer shows over the lock screen, which comes back. Unlock: the window
     * shows over it and turns the screen on.
     */
    public static void lockOrUnLockScreen(Activity activity, boolean lock) {
        if (lock) {
            clearWallFlag(activity);
        } else {
            addWallFlag(activity);
        }
    }

    /** APP_DEAD, APP_FOREGROUND or APP_BACKGROUND for the app's main process. */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.equals(packageName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            ? APP_FOREGROUND : APP_BACKGROUND;
                }
            }
        }
        return APP_DEAD;
    }

    /** The window's brightness from 0 to 1; BRIGHTNESS_OVERRIDE_NONE gives the system's back. */
    public static void setAppBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /** True when one of the app's tasks holds an activity of the class. */
    public static boolean isActivityRunning(Context context, Class<?> cls) {
        return findTask(context, cls) != null;
    }

    /** Closes the app's task that holds an activity of the class. */
    public static void clearTopActivity(Context context, Class<?> cls) {
        ActivityManager.AppTask task = findTask(context, cls);
        if (task != null) {
            task.finishAndRemoveTask();
        }
    }

    private static ActivityManager.AppTask findTask(Context context, Class<?> cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        if (tasks == null) {
            return null;
        }
        String name = cls.getName();
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (isClass(info.topActivity, name) || isClass(info.baseActivity, name)) {
                return task;
            }
        }
        return null;
    }

    private static boolean isClass(ComponentName component, String name) {
        return component != null && name.equals(component.getClassName());
    }

    public static void addFullScreen(Activity activity) {
        addFlags(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearFullScreen(Activity activity) {
        clearFlags(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shows the window over the lock screen and turns the screen on. */
    public static void addWallFlag(Activity activity) {
        addFlags(activity, LOCK_FLAGS);
    }

    public static void clearWallFlag(Activity activity) {
        clearFlags(activity, LOCK_FLAGS);
    }

    public static void addScreenOn(Activity activity) {
        addFlags(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearScreenOn(Activity activity) {
        clearFlags(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private static void addFlags(Activity activity, int flags) {
        if (activity != null) {
            activity.getWindow().addFlags(flags);
        }
    }

    private static void clearFlags(Activity activity, int flags) {
        if (activity != null) {
            activity.getWindow().clearFlags(flags);
        }
    }

    /** Closes the screen and ends the app's process. */
    public static void killProcess(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /** Starts the scene-recognition service (parking, driving and place detection). */
    public static void startAutoService(Context context) {
        Intent intent = new Intent().setClassName(context, AUTO_SERVICE);
        intent.putExtra(SERVICE_SRC_VALUE, "1000");
        context.startService(intent);
    }

    /** Registers the app's push handler and starts the push client; false when it cannot start. */
    public static boolean initQPushClient(Context context) {
        try {
            PushClientAgent.getInstance().registerPushIntentService(context, QPushHandlerService.class);
            PushClientAgent.getInstance().start(context);
            return true;
        } catch (Exception e) {
            LogUtils.e("SystemUtils", e);
            return false;
        }
    }

    /**
     * Starts the statistics SDK with the app key and channel of assets/stats, once the user has
     * agreed to the data collection; answers whether the user has agreed.
     */
    public static boolean initQDasStat(Context context) {
        boolean agree = new SharedPreferenceUtils(context, "QSRSelf").getBoolean("QDAS_AGREE", false);
        if (agree) {
            QdasConfig config = QdasConfig.getInstance(context);
            QHConfig.setAppkey(context, config.appkey);
            QHStatAgent.setChannel(context, config.channel);
            QHStatAgent.init(context);
        }
        return agree;
    }

    public static void cancelAllNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
