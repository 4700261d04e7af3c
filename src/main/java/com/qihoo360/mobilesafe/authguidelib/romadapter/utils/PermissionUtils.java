/*
 * Answers permission questions for the guide library across Android releases and device ROMs.
 * CheckPermissionStatus picks one of two checks, using the manufacturer and SDK level. One is a
 * reflective AppOpsManager.checkOp on the shared static appOpsManager, which must be set before
 * that path runs; the other is a reflective checkSelfPermission. The overlay and write-settings
 * helpers first confirm that a settings screen resolves for this package before asking Settings.
 * ROM names come from system properties read by running getprop in a child process, and helpers
 * that read SdkEnv.context need it set first.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * 权限辅助类
 */

public class PermissionUtils {

    /**
     * Maps integer op IDs to permission names, filled once by the static block below. Only sixteen
     * IDs are present, so a lookup for any other ID yields null.
     */
    public static HashMap<Integer, String> permisssionMap = new HashMap<Integer, String>();
    /**
     * Shared manager used by checkPermissionStatusByAppOpsManager. Nothing in this class assigns
     * it, so a caller must store it before that method runs.
     */
    public static AppOpsManager appOpsManager;

    static {
        permisssionMap.put(0, "android.permission.ACCESS_COARSE_LOCATION");
        permisssionMap.put(1, "android.permission.ACCESS_FINE_LOCATION");
        permisssionMap.put(4, "android.permission.READ_CONTACTS");
        permisssionMap.put(6, "android.permission.READ_CALL_LOG");
        permisssionMap.put(10, "android.permission.ACCESS_WIFI_STATE");
        permisssionMap.put(13, "android.permission.CALL_PHONE");
        permisssionMap.put(14, "android.permission.READ_SMS");
        permisssionMap.put(16, "android.permission.RECEIVE_SMS");
        permisssionMap.put(18, "android.permission.RECEIVE_MMS");
        permisssionMap.put(19, "android.permission.RECEIVE_WAP_PUSH");
        permisssionMap.put(20, "android.permission.SEND_SMS");
        permisssionMap.put(23, "android.permission.WRITE_SETTINGS");
        permisssionMap.put(24, "android.permission.SYSTEM_ALERT_WINDOW");
        permisssionMap.put(26, "android.permission.CAMERA");
        permisssionMap.put(27, "android.permission.RECORD_AUDIO");
        permisssionMap.put(51, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the contains() tests stable under locales whose case
     * rules differ. A null manufacturer comes back as null.
     */
    public static String getBrandName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
        }
        return manufacturer;
    }

    /**
     * Manufacturer substrings are tested in this order, so a name matching several keys takes the
     * first branch. An unmatched manufacturer returns its lowercased name, and a null manufacturer
     * returns null.
     */
    public static String getRomName() {
        String rom = null;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase(Locale.ENGLISH);
            if (manufacturer.contains("huawei")) {
                rom = SystemPropGet("ro.build.version.emui");
            } else if (manufacturer.contains("xiaomi")) {
                rom = SystemPropGet("ro.miui.ui.version.name");
            } else if (manufacturer.contains("gionee")) {
                rom = SystemPropGet("ro.gn.extvernumber");
                if (rom == null) {
                    rom = SystemPropGet("ro.build.display.id");
                }
            } else if (manufacturer.contains("vivo")) {
                String name = SystemPropGet("ro.vivo.os.name");
                String ver = SystemPropGet("ro.vivo.os.version");
                // When both name and version are non-empty they join as name_version, e.g. "a" and
                // "2" give "a_2". Otherwise the bare name is kept, which may be empty.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ver)) {
                } else {
                    name += "_" + ver;
                }
                rom = name;
                // The display-id fallback runs only when the name read returned null, not when it
                // is an empty string.
                if (rom == null) {
                    rom = SystemPropGet("ro.vivo.os.build.display.id");
                }
            } else if (manufacturer.contains("meizu")) {
                rom = SystemPropGet("ro.build.display.id");
            } else if (manufacturer.contains("lenovo")) {
                rom = SystemPropGet("ro.lenovo.lvp.version");
                // Keeps the text before the first underscore, e.g. "A_B_C" becomes "A". A value
                // with no underscore stays whole.
                if (!TextUtils.isEmpty(rom)) {
                    // 取第一个下划线前的部分
                    String[] delims = rom.split("_");
                    if (delims != null) {
                        rom = delims[0];
                    } else {
                        rom = SystemPropGet("ro.build.version.incremental");
                    }
                } else {
                    rom = SystemPropGet("ro.build.version.incremental");
                }
            } else if (manufacturer.contains("letv")) {
                rom = SystemPropGet("ro.letv.eui");
            } else {
                rom = manufacturer;
            }
        }
        return rom;
    }

    /**
     * Returns only the first line getprop prints. An IOException, whether starting the process or
     * reading, gives null, and end of output with no line also gives null.
     */
    public static String SystemPropGet(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return line;
    }

    /**
     * 判断当前权限是否需要通过AppOpsManager类的checkOp()获取权限状态
     *
     * @param operator int 权限ID，不可传入非法ID，不做校验
     * @return true 需要先通过AppOpsManager获取权限
     */
    public static boolean isOpsCheckFirst(int operator) {
        // True for op 24, which permisssionMap pairs with SYSTEM_ALERT_WINDOW, on every device. On
        // a device whose manufacturer contains the key tested here, it is true for every op.
        return (operator == 24 || (getBrandName() != null && getBrandName().contains("xiaomi")));
    }

    /**
     * These equal PackageManager's 0 and -1 values, so checkSelfPermission results compare
     * directly with them.
     */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;

    /**
     * 权限状态获取
     *
     * @param operator   int 权限ID，不可传入非法ID，不做校验
     * @param permission String 权限，不可传入非法字符串，不做校验
     * @return result 对应权限状态
     * -DENIED 表示未授权其他表示授权
     */
    public static int CheckPermissionStatus(Context context, int operator, String permission) {
        // The result is not in one domain. The ops-first path can return a raw AppOpsManager mode,
        // -2 on reflection failure, or a checkSelfPermission result. Both app-ops paths fold
        // IGNORED/ERRORED into PERMISSION_DENIED. ALLOWED (0) equals PERMISSION_GRANTED, so it
        // passes through as granted.
        int result;
        if (isOpsCheckFirst(operator)) {
            result = checkPermissionStatusByAppOpsManager(context, operator);
            // MODE_DEFAULT means app ops give no verdict, so on API 23+ the runtime grant decides.
            // Below API 23 the MODE_DEFAULT value itself is returned.
            if (result == AppOpsManager.MODE_DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = invokeCheckSelfPermission(context, permission);
            } else if (result == AppOpsManager.MODE_IGNORED || result == AppOpsManager.MODE_ERRORED) {
                result = PERMISSION_DENIED;
            }
        } else {
            // Without the ops-first rule, API 23+ relies only on the runtime grant. Older releases
            // have no runtime grants, so app ops are asked instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = invokeCheckSelfPermission(context, permission);
            } else {
                result = checkPermissionStatusByAppOpsManager(context, operator);
                if (result == AppOpsManager.MODE_IGNORED || result == AppOpsManager.MODE_ERRORED) {
                    result = PERMISSION_DENIED;
                }
            }
        }
        return result;
    }

    public static int invokeCheckSelfPermission(Context context, String permission) {
        // Invokes checkSelfPermission on the application context. If the lookup or the call
        // throws, the initial -1 is returned, which equals PERMISSION_DENIED.
        Context ctx = context.getApplicationContext();
        int checkSelfPermission = -1;
        try {
            Method checkSelfPermissionMethod = ContextWrapper.class.getDeclaredMethod(
                    "checkSelfPermission", String.class);
            checkSelfPermission = (int) checkSelfPermissionMethod.invoke(ctx, permission);
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return checkSelfPermission;
    }

    public static boolean isPermissionGrantedByCheckSelfPermission(Context context, String permission) {
        int result = invokeCheckSelfPermission(context, permission);
        // Only an exact 0 counts as granted, so the -1 failure value reads as not granted.
        return result == PERMISSION_GRANTED;
    }

    /**
     * 使用AppOpsManager类的checkOp()获取权限状态
     *
     * @param operator int 权限ID，不可传入非法ID，不做校验
     * @return result AppOpsManager返回的权限模式
     * -2 表示获取失败
     */
    public static int checkPermissionStatusByAppOpsManager(Context context, int operator) {
        // Stays -2 when reflection throws one of the three caught exception types. Any other
        // runtime exception propagates to the caller.
        int opRes = -2;
        Class<? extends AppOpsManager> cls = appOpsManager.getClass();
        Class[] arrayOfClass = new Class[3];
        arrayOfClass[0] = Integer.TYPE;
        arrayOfClass[1] = Integer.TYPE;
        arrayOfClass[2] = String.class;

        try {
            // Looks up the public checkOp(int, int, String) on the shared manager's runtime class.
            // The op ID is passed as given, with this process's uid and package name.
            Method checkOpMethod = cls.getMethod("checkOp", arrayOfClass);
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = operator;
            arrayOfObject1[1] = android.os.Process.myUid();
            arrayOfObject1[2] = context.getPackageName();

            opRes = (int) checkOpMethod.invoke(appOpsManager, arrayOfObject1);
            // Logs each raw mode under a fixed tag, separate from SdkEnv.TAG.
            Log.i("TAG","checkOpMethod  [" + operator + "] opRes = " + opRes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return opRes;
    }

    /**
     * 使用反射请求授权 */
    public static void invokeRequestPermissions(final Activity activity, final String[] permissionList, final int requestCode) {
        // The grant result arrives later through the activity's permission-result callback
        // carrying requestCode. A failure, such as the method being absent before API 23, is only
        // logged, and nothing is requested.
        try {
            Method requestPermissionsMethod = Activity.class.getDeclaredMethod(
                    "requestPermissions", String[].class, int.class);
            requestPermissionsMethod.invoke(activity, permissionList, requestCode);
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
    }

    public static boolean invokeShouldShowRequestPermissionRationale(final Context context,
                                                                     final String permissionString) {
        boolean should = false;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            Class<? extends PackageManager> cls = pm.getClass();
            // getDeclaredMethod finds only a method declared on the concrete PackageManager class,
            // not an inherited one. Any lookup or call failure leaves the result false.
            Method method = cls.getDeclaredMethod("shouldShowRequestPermissionRationale",
                    String.class);
            if (method != null) {
                // Lets a non-public declaration be invoked.
                method.setAccessible(true);

                Object result = method.invoke(pm, permissionString);
                // A non-Boolean result keeps the default false.
                if (result instanceof Boolean) {
                    should = (Boolean) result;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return should;
    }

    public static boolean checkSystemAlert(Context context) {
        boolean result = false;

        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        PackageManager pm = context.getPackageManager();
        // Only when the overlay-permission screen resolves for this package is
        // Settings.canDrawOverlays asked. Otherwise the result is false with no reflection.
        if (pm.resolveActivity(intent, 0) == null) {
            // 说明系统不存在这个activity
            result = false;
        } else {
            try {
                Class<?> clazz = Class.forName("android.provider.Settings");
                Method canDrawOverlays = clazz.getMethod("canDrawOverlays", Context.class);
                // canDrawOverlays is static, hence the null receiver. If it is missing on an older
                // release, the catch returns false.
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Follows the same steps as checkSystemAlert, but for the write-settings screen and
     * Settings.System.canWrite.
     */
    public static boolean checkWriteSettings(Context context) {
        boolean result = false;

        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        PackageManager pm = context.getPackageManager();
        if (pm.resolveActivity(intent, 0) == null) {
            // 说明系统不存在这个activity
            result = false;
        } else {
            try {
                // The $ form is the binary name of the nested Settings.System class, which
                // Class.forName requires.
                Class<?> clazz = Class.forName("android.provider.Settings$System");
                Method canDrawOverlays = clazz.getMethod("canWrite", Context.class);
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                result = false;
            }
        }
        return result;
    }

    public static int getUid(Context context) {
        int uid = 0;
        try {
            // Reads the uid from this package's ApplicationInfo. A NameNotFoundException leaves 0.
            uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return uid;
    }

    /**
     * 获取授权权限状态
     *
     * @param op int 权限op值
     * @return result 对应权限状态
     */
    public static int checkOp(Context context, int op) {
        // Returns its own codes, not AppOpsManager modes. It gives 1 for MODE_ALLOWED and 2 for
        // any other mode, including MODE_DEFAULT. It gives 3 below API 19 or when reflection
        // fails. Since 1 and 2 equal MODE_IGNORED and MODE_ERRORED numerically, callers must
        // compare against these local codes only.
        final int MODE_PASS = 1;
        final int MODE_NOT_PASS = 2;
        final int MODE_ERROR = 3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<AppOpsManager> cls = AppOpsManager.class;
                Method method = cls.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Outside an incoming binder call, Binder.getCallingUid() is this process's uid.
                // checkPermissionStatusByAppOpsManager uses Process.myUid() instead.
                int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return (result == AppOpsManager.MODE_ALLOWED) ? MODE_PASS : MODE_NOT_PASS;
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }
        return MODE_ERROR;
    }

    /**
     * 获取对应包名versionCode
     */
    public static int packageVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            // Throws for a package that is not installed, leaving versionCode at 0. Reads the int
            // versionCode field.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return versionCode;
    }

    public static boolean isAlertWindowRequestSupported() {
        // Uses SdkEnv.context, so that context must be set before this is called. Unlike
        // checkSystemAlert, it only tests that the overlay screen resolves and never queries the
        // grant itself.
        PackageManager packageManger = SdkEnv.context.getPackageManager();
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setData(Uri.parse("package:" + SdkEnv.context.getPackageName()));
        return (packageManger.resolveActivity(intent, 0) != null);
    }

    public static boolean isWriteSettingsRequestSupported() {
        // Same resolve-only test as isAlertWindowRequestSupported, applied to the write-settings
        // screen for this package.
        PackageManager packageManger = SdkEnv.context.getPackageManager();
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.setData(Uri.parse("package:" + SdkEnv.context.getPackageName()));
        return (packageManger.resolveActivity(intent, 0) != null);
    }
}
