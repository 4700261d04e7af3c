/*
 * Base for per-ROM permission adapters that turns numeric auth codes into status values and opens
 * system settings screens. A static block fills three lookup tables once, when the class loads:
 * code to manifest permission name, code to group label, and permission name to group label.
 * querySpecialAuthStatus uses codePermMap and the SDK level to pick a check: an intent-resolution
 * test plus a live probe for notification listener and usage access, an AppOps reflection probe
 * for notifications, and PermissionUtils for the rest. Every check reads the shared
 * SdkEnv.context, so that context must be set first; subclasses supply the ROM-specific abstract
 * members.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Rom {

    /**
     * Maps each numeric auth code to a manifest permission string. Several codes share one
     * permission (6, 15 and 31 all map to READ_PHONE_STATE), so the map cannot be inverted safely.
     * Codes 1 through 83 all have an entry, but some entries are empty strings.
     */
    public static final Map<Integer, String> codePermMap = new HashMap<Integer, String>();
    /**
     * Maps a subset of auth codes to a group label. The labels agree with standardGroupMap applied
     * to codePermMap: for example, code 19 maps to ACCESS_FINE_LOCATION, which standardGroupMap
     * puts in LOCATION, and this map also puts code 19 in LOCATION.
     */
    public static final Map<Integer, String> permGroupMap = new HashMap<Integer, String>();
    /**
     * Keyed by permission name instead of auth code, so a caller holding only a permission string
     * can find its group label without a reverse lookup through codePermMap.
     */
    public static final Map<String, String> standardGroupMap = new HashMap<String, String>();

    static {
        codePermMap.put(1, "android.permission.SEND_SMS");
        codePermMap.put(2, "android.permission.READ_SMS");
        codePermMap.put(3, "android.permission.READ_CONTACTS");
        codePermMap.put(4, "android.permission.READ_CALL_LOG");
        // Empty values pass TextUtils.isEmpty just like absent keys. In querySpecialAuthStatus
        // these codes therefore fall through to 6, unless an earlier branch handles them: codes
        // 24, 27 and 28 are empty here but have their own branches.
        codePermMap.put(5, "");
        codePermMap.put(6, "android.permission.READ_PHONE_STATE");
        codePermMap.put(7, "");
        codePermMap.put(8, "");
        codePermMap.put(9, "android.permission.CAMERA");
        codePermMap.put(10, "");
        codePermMap.put(11, "");
        codePermMap.put(12, "");
        codePermMap.put(13, "android.permission.CALL_PHONE");
        codePermMap.put(14, "android.permission.RECEIVE_MMS");
        codePermMap.put(15, "android.permission.READ_PHONE_STATE");
        codePermMap.put(16, "android.permission.RECEIVE_MMS");
        codePermMap.put(17, "android.permission.WRITE_CONTACTS");
        codePermMap.put(18, "android.permission.SEND_SMS");
        codePermMap.put(19, "android.permission.ACCESS_FINE_LOCATION");
        codePermMap.put(20, "android.permission.RECORD_AUDIO");
        codePermMap.put(21, "android.permission.CHANGE_WIFI_STATE");
        codePermMap.put(22, "android.permission.BLUETOOTH_ADMIN");
        codePermMap.put(23, "android.permission.RECEIVE_MMS");
        codePermMap.put(24, "");
        codePermMap.put(25, "");
        codePermMap.put(26, "");
        codePermMap.put(27, "");
        codePermMap.put(28, "");
        codePermMap.put(29, "android.permission.WRITE_CONTACTS");
        codePermMap.put(30, "android.permission.GET_ACCOUNTS");
        codePermMap.put(31, "android.permission.READ_PHONE_STATE");
        codePermMap.put(32, "android.permission.ACCESS_IMS_CALL_SERVICE");
        codePermMap.put(33, "android.permission.CALL_PHONE");
        codePermMap.put(34, "android.permission.WRITE_CALL_LOG");
        codePermMap.put(35, "android.permission.USE_SIP");
        codePermMap.put(36, "android.permission.PROCESS_OUTGOING_CALLS");
        codePermMap.put(37, "android.permission.READ_CALENDAR");
        codePermMap.put(38, "android.permission.WRITE_CALENDAR");
        codePermMap.put(39, "android.permission.BODY_SENSORS");
        codePermMap.put(40, "android.permission.USE_FINGERPRINT");
        codePermMap.put(41, "android.permission.ACCESS_FINE_LOCATION");
        codePermMap.put(42, "android.permission.ACCESS_COARSE_LOCATION");
        codePermMap.put(43, "android.permission.READ_EXTERNAL_STORAGE");
        codePermMap.put(44, "android.permission.WRITE_EXTERNAL_STORAGE");
        codePermMap.put(45, "android.permission.RECEIVE_WAP_PUSH");
        codePermMap.put(46, "android.permission.RECEIVE_MMS");
        codePermMap.put(47, "android.permission.RECEIVE_SMS");
        codePermMap.put(48, "android.permission.READ_CELL_BROADCASTS");
        codePermMap.put(49, "android.permission.MODIFY_AUDIO_SETTINGS");
        codePermMap.put(50, "android.permission.AUTHENTICATE_ACCOUNTS");
        codePermMap.put(51, "android.permission.WRITE_SYNC_SETTINGS");
        codePermMap.put(52, "android.permission.MANAGE_ACCOUNTS");
        codePermMap.put(53, "android.permission.MODIFY_PHONE_STATE");
        codePermMap.put(54, "android.permission.INTERNET");
        codePermMap.put(55, "android.permission.ACCESS_NETWORK_STATE");
        codePermMap.put(56, "android.permission.ACCESS_WIFI_STATE");
        codePermMap.put(57, "android.permission.CHANGE_WIFI_STATE");
        codePermMap.put(58, "android.permission.FLASHLIGHT");
        codePermMap.put(59, "android.permission.WAKE_LOCK");
        codePermMap.put(60, "android.permission.VIBRATE");
        codePermMap.put(61, "android.permission.BLUETOOTH");
        codePermMap.put(62, "android.permission.BLUETOOTH_ADMIN");
        codePermMap.put(63, "android.permission.RESTART_PACKAGES");
        codePermMap.put(64, "android.permission.KILL_BACKGROUND_PROCESSES");
        codePermMap.put(65, "android.permission.GET_TASKS");
        codePermMap.put(66, "android.permission.AUTH_CODE_SYSTEM_ALERT_WINDOW");
        codePermMap.put(67, "android.permission.RECEIVE_BOOT_COMPLETED");
        codePermMap.put(68, "android.permission.CHANGE_NETWORK_STATE");
        codePermMap.put(69, "android.permission.WRITE_SMS");
        codePermMap.put(70, "android.permission.BATTERY_STATS");
        codePermMap.put(71, "android.permission.AUTH_CODE_WRITE_SETTINGS");
        codePermMap.put(72, "android.permission.GET_PACKAGE_SIZE");
        codePermMap.put(73, "android.permission.CLEAR_APP_CACHE");
        codePermMap.put(74, "android.permission.REORDER_TASKS");
        codePermMap.put(75, "android.permission.FORCE_STOP_PACKAGES");
        codePermMap.put(76, "android.permission.EXPAND_STATUS_BAR");
        codePermMap.put(77, "android.permission.ACCESS_MTK_MMHW");
        codePermMap.put(78, "android.permission.READ_SYNC_SETTINGS");
        codePermMap.put(79, "android.permission.PACKAGE_USAGE_STATS");
        codePermMap.put(80, "android.permission.DISABLE_KEYGUARD");
        codePermMap.put(81, "android.permission.UPDATE_DEVICE_STATS");
        codePermMap.put(82, "");
        codePermMap.put(83, "");

        permGroupMap.put(37, "CALENDAR");
        permGroupMap.put(38, "CALENDAR");
        permGroupMap.put(9, "CAMERA");
        permGroupMap.put(3, "CONTACTS");
        permGroupMap.put(29, "CONTACTS");
        permGroupMap.put(30, "CONTACTS");
        permGroupMap.put(17, "CONTACTS");
        permGroupMap.put(19, "LOCATION");
        permGroupMap.put(41, "LOCATION");
        permGroupMap.put(42, "LOCATION");
        permGroupMap.put(20, "MICROPHONE");
        permGroupMap.put(15, "PHONE");
        permGroupMap.put(6, "PHONE");
        permGroupMap.put(31, "PHONE");
        permGroupMap.put(33, "PHONE");
        permGroupMap.put(13, "PHONE");
        permGroupMap.put(4, "PHONE");
        permGroupMap.put(34, "PHONE");
        permGroupMap.put(35, "PHONE");
        permGroupMap.put(36, "PHONE");
        permGroupMap.put(39, "SENSORS");
        permGroupMap.put(23, "SMS");
        permGroupMap.put(16, "SMS");
        permGroupMap.put(18, "SMS");
        permGroupMap.put(14, "SMS");
        permGroupMap.put(1, "SMS");
        permGroupMap.put(47, "SMS");
        permGroupMap.put(2, "SMS");
        permGroupMap.put(45, "SMS");
        permGroupMap.put(46, "SMS");
        permGroupMap.put(43, "STORAGE");
        permGroupMap.put(44, "STORAGE");

        standardGroupMap.put("android.permission.READ_CALENDAR", "CALENDAR");
        standardGroupMap.put("android.permission.WRITE_CALENDAR", "CALENDAR");
        standardGroupMap.put("android.permission.CAMERA", "CAMERA");
        standardGroupMap.put("android.permission.READ_CONTACTS", "CONTACTS");
        standardGroupMap.put("android.permission.WRITE_CONTACTS", "CONTACTS");
        standardGroupMap.put("android.permission.GET_ACCOUNTS", "CONTACTS");
        standardGroupMap.put("android.permission.ACCESS_FINE_LOCATION", "LOCATION");
        standardGroupMap.put("android.permission.ACCESS_COARSE_LOCATION", "LOCATION");
        standardGroupMap.put("android.permission.RECORD_AUDIO", "MICROPHONE");
        standardGroupMap.put("android.permission.READ_PHONE_STATE", "PHONE");
        standardGroupMap.put("android.permission.CALL_PHONE", "PHONE");
        standardGroupMap.put("android.permission.READ_CALL_LOG", "PHONE");
        standardGroupMap.put("android.permission.WRITE_CALL_LOG", "PHONE");
        standardGroupMap.put("android.permission.USE_SIP", "PHONE");
        standardGroupMap.put("android.permission.PROCESS_OUTGOING_CALLS", "PHONE");
        standardGroupMap.put("android.permission.BODY_SENSORS", "SENSORS");
        standardGroupMap.put("android.permission.SEND_SMS", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_SMS", "SMS");
        standardGroupMap.put("android.permission.READ_SMS", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_WAP_PUSH", "SMS");
        standardGroupMap.put("android.permission.RECEIVE_MMS", "SMS");
        standardGroupMap.put("android.permission.READ_EXTERNAL_STORAGE", "STORAGE");
        standardGroupMap.put("android.permission.WRITE_EXTERNAL_STORAGE", "STORAGE");
    }

    /* 手机是否可以跳转到“查看使用情况”权限设置界面 */
    public boolean usageAccessJumpSupported() {
        // The usage access settings action exists only from API 21. The result is true only when
        // at least one activity resolves with MATCH_DEFAULT_ONLY, which is the same test the
        // authCode 24 branch of querySpecialAuthStatus runs before probing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager;
            packageManager = SdkEnv.context.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /* 手机是否可以跳转到“通知使用权”权限设置界面 */
    public boolean noticationListenerJumpSupported() {
        // Gated at API 19, with the action given as a literal string. The check mirrors the
        // authCode 27 branch of querySpecialAuthStatus, which returns 6 when this would return
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list = SdkEnv.context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    // Status codes: 1 = opened, 2 = closed, 6 = not supported / unknown
    public int querySpecialAuthStatus(int authCode) {
        // The whole lookup runs inside one try, so any exception from a system service,
        // PermissionUtils or RomUtils is logged and reported as 6, not thrown to the caller.
        try {
            // Branch order matters. Codes 24, 27, 28, 43 and 44 are matched before the generic
            // codePermMap branch, so their dedicated checks win even where codePermMap has a
            // permission string for them.
            if (authCode == 27) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> list = SdkEnv.context.getPackageManager()
                            .queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // If no settings activity can handle the intent, the status is reported as
                    // unsupported (6), not closed. The probe RomUtils.isNotificationEnable runs
                    // only when the screen exists.
                    if (list == null || list.size() == 0) {
                        return 6;
                    } else {
                        if (RomUtils.isNotificationEnable(SdkEnv.context, SdkEnv.NL_SERVICE_NAME)) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                } else {
                    return 6;
                }
            } else if (authCode == 24) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PackageManager packageManager = SdkEnv.context.getPackageManager();
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (list == null || list.size() == 0) {
                        return 6;
                    } else {
                        // The probe window is the last hour up to now. For example, at 10:30 the
                        // query covers 09:30 to 10:30.
                        long ts = System.currentTimeMillis();
                        UsageStatsManager usageStatsManager = (UsageStatsManager) SdkEnv.context
                                .getSystemService("usagestats");
                        Calendar beginCal = Calendar.getInstance();
                        beginCal.add(Calendar.HOUR_OF_DAY, -1);

                        // Usage stats are only visible when usage access is granted
                        List<UsageStats> queryUsageStats = usageStatsManager
                                .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                                        beginCal.getTimeInMillis(), ts);
                        // An empty or null stats list is taken as access not granted. A device
                        // that really had no usage in that hour would also read as 2.
                        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    return 6;
                }
            } else if (authCode == 44 || authCode == 43) {
                // Below API 23 there are no runtime grants, so storage codes 43 and 44 always
                // report 1 on those versions without any check.
                if (Build.VERSION.SDK_INT < 23) {
                    return 1;
                } else {
                    if (RomUtils.checkSdcardAuth()) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            } else if (authCode == 28) {
                // This status comes from the AppOps reflection probe, which can also return 3 when
                // reflection fails. Unlike the other branches, no SDK check is made first.
                return isNotificationEnabled(SdkEnv.context);
            } else if (!TextUtils.isEmpty(codePermMap.get(authCode)) && Build.VERSION.SDK_INT >= 23) {
                // Codes 66 and 71 go to dedicated PermissionUtils checks and return before the
                // generic checkSelfPermission call below is reached.
                if (authCode == 66) {
                    if (PermissionUtils.checkSystemAlert(SdkEnv.context)) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (authCode == 71) {
                    if (PermissionUtils.checkWriteSettings(SdkEnv.context)) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
                // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED (-1), is
                // reported as 2.
                int statusCode = PermissionUtils.invokeCheckSelfPermission(SdkEnv.context,
                        codePermMap.get(authCode));
                if (statusCode == PackageManager.PERMISSION_GRANTED) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return 6;

    }

    /**
     * Reads the post-notification app-op by reflection. The checkOpNoThrow method and the
     * OP_POST_NOTIFICATION constant are looked up by name on AppOpsManager, and the method is
     * invoked with this app's uid and package.
     */
    @TargetApi(19)
    private int isNotificationEnabled(Context context) {
        int status;
        AppOpsManager mAppOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is a static field, so Field.get ignores its argument;
            // Integer.class here just fills the required parameter.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled. Every other mode, including ignored, errored or
            // default, yields 2.
            boolean result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
            status = result ? 1 : 2;
            return status;
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

        // Reached only when a reflective lookup or the invoke throws. The 3 it returns is distinct
        // from the 1, 2 and 6 that querySpecialAuthStatus otherwise produces.
        return 3;
    }

    /**
     * Opens the settings screen for notification listener access (27) or usage access (24) and
     * reports the jump through SdkEnv.uiProxy. It returns true only after launching; other codes,
     * or SDK levels below the gate, return false without starting anything. startActivity runs
     * before onUIJump and nothing here catches exceptions, so a failed launch skips the callback
     * and propagates to the caller.
     */
    protected boolean startGuideSpecialAuth(int authCode, String desc) {
        if (authCode == 27) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as
                // SdkEnv.context.
                SdkEnv.context.startActivity(intent);
                SdkEnv.uiProxy.onUIJump(2, authCode, desc);
                return true;
            } else {
                return false;
            }
        } else if (authCode == 24) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SdkEnv.context.startActivity(intent);
                SdkEnv.uiProxy.onUIJump(2, authCode, desc);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The remaining members are abstract. Each concrete ROM subclass supplies them, while the
     * concrete methods above give shared behaviour that depends only on the SDK level and SdkEnv.
     */
    public abstract String getName();

    public abstract String getVersion();

    public abstract boolean isAdapted();

    public abstract boolean checkDefaultAuthStatus(int authCode);

    public abstract int getDefaultAuthStatus(int authCode);

    /**
     * Receives the list of DefaultStatusEntity records; how they are stored and later used by
     * checkDefaultAuthStatus or getDefaultAuthStatus is decided by each subclass.
     */
    public abstract void init(List<DefaultStatusEntity> defaultAuthStatusList);

    public abstract Boolean autoOpenAuth();

    public abstract boolean isAuthCodeRequestSupported(int authCode);

    /**
     * Public entry point for guiding a code; a subclass can delegate code 24 or 27 to the
     * protected startGuideSpecialAuth above.
     */
    public abstract boolean startAuthGuide(int authCode);

    /**
     * Public status query; a subclass can fall back to querySpecialAuthStatus, which returns the
     * 1, 2 or 6 values, or 3 from the notification probe.
     */
    public abstract int queryAuthStatus(int authCode);

    public abstract void processAuthAsRoot();

    public abstract boolean isActivityJumpSupported(int authCode);

    public abstract int getReportHitCode();

    /**
     * Returns a per-code detail string chosen by the subclass for the given auth code.
     */
    public abstract String getAuthDetail(int authCode);
}
