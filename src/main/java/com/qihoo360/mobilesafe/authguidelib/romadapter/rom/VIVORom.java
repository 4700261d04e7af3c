/*
 * Adapts the auth-guide flow to vivo phones by reading the ROM version, choosing a
 * version-specific settings screen and tip key for each guide code, and querying grant states from
 * vivo content providers and a reflected system service. isAdapted() must run first, because it
 * fills the static prefix, isLite30 and reportHitcode fields that every other method and
 * AuthQueryUtil.init branch on. init() then builds the per-code permission-id and default-status
 * maps and seeds the stored statuses. startAuthGuide, getAuthDetail and isActivityJumpSupported
 * follow the same version branches so that the jump, the tip and the support check agree.
 * queryAuthStatus writes each fresh result back through AuthGuidePrefWrapper.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LauncherHelper;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Vivo手机
 */
public class VIVORom extends Rom {
    //    ===========白名单管理========================
    // 白名单管理 包
    private static final String SECURE_PACKAGE_NAME = "com.iqoo.secure";
    // 白名单管理 类
    private static final String SECURE_MAIN_ACTIVITY_NAME = "com.iqoo.secure.MainActivity";

    //===========后台高耗电================================
    // ABE 包
    private static final String ABE_PACKAGE_NAME = "com.vivo.abe";
    // ABE 类
    private static final String EXCESSIVE_POWER_MANAGER_ACTIVITY_NAME = "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity";
    // 功耗管理 包
    private static final String BACKGROUND_LIMIT_PACKAGE_NAME_V3_V4 = "com.iqoo.powersaving";
    // 功耗管理 类
    private static final String BACKGROUND_LIMIT_ACTIVITY_NAME_V3_V4 = "com.iqoo.powersaving.PowerSavingManagerActivity";

    //===========权限管理========================
    // 权限管理 包
    private static final String PERMISSION_MANAGER_PACKAGE_NAME = "com.vivo.permissionmanager";
    // 桌面快捷方式权限 类
    private static final String PURVIEW_ACTIVITY_NAME = "com.bbk.launcher2.installshortcut.PurviewActivity";
    // 权限管理 类
    private static final String PURVIEW_TAB_ACTIVITY_NAME = "com.vivo.permissionmanager.activity.PurviewTabActivity";

    //===========启动管理========================
    // 启动管理 包
    private static final String APP_FILTER_MANAGER_PACKAGE_NAME = "com.vivo.appfilter";
    // 启动管理 类
    private static final String STARTUP_MANAGER_ACTIVITY_NAME = "com.vivo.appfilter.activity.StartupManagerActivity";
    // 启动管理 类 rom3.0
    private static final String STARTUP_MANAGER_ACTIVITYROM30_ACTIVITY_NAME = "com.vivo.appfilter.activity.StartupManagerActivityRom30";

    //===========允许通知========================
    // 设置 包
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    // 应用详情 类
    private static final String INSTALLED_APP_DETAILS_ACTIVITY_NAME = "com.android.settings.applications.InstalledAppDetails";
    // 通知设置 类 v32
    private static final String STATUSBAR_SETTING_ACTIVITY_NAME = "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity";
    // 通知设置 包
    private static final String SYSTEMUI_PACKAGE_NAME = "com.android.systemui";

    /**
     * Permission-detail screen in the permission manager package. openNormalAuthSettingV3V4 and
     * most isActivityJumpSupported branches target it, passing the host package name and label as
     * extras.
     */
    private static final String SOFT_PERMISSION_DETAIL_ACTIVITY_NAME = "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity";
    // 桌面 包名
    private static final String LAUNCHER2_PACKAGE_NAME = "com.bbk.launcher2";
    // 添加白名单Activity类名
    private static final String ADD_WHITE_LIST_ACTIVITY_NAME = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";

    /**
     * Detail screen with the same simple name, but inside the secure package.
     * normalAuthJumpJudgeV30 probes for it, and openNormalAuthSetting prefers it whenever it
     * resolves.
     */
    private static final String SAFEGUARD_SOFT_PERMISSION_DETAIL_ACTIVITY_NAME = "com.iqoo.secure.safeguard.SoftPermissionDetailActivity";

    // 数据库 列名
    private static final String DATABASE_PERMISSION_COLUMN = "shortcutPermission";

    /**
     * Filled from RomUtils.getRomNameVersionPair() by isAdapted(). getName() and getVersion()
     * return null until that call has run.
     */
    private String romName;
    /** ROM版本 */
    private String romVersion;

    /**
     * Starts true and is only ever cleared. Once one isAdapted() call fails, every later call on
     * the same instance also returns false.
     */
    private boolean isAdapted = true;

    /** 上报标识 */
    private static int reportHitcode = 0;

    /** ROM版本前缀 */
    private static String prefix = "";

    /** 是否是 Funtouch OS 3.0 Lite */
    private static boolean isLite30 = false;

    /**
     * Builds the code maps through AuthQueryUtil.init, which reads the static prefix, isLite30 and
     * reportHitcode, so isAdapted() has to run before this for the version-specific entries and
     * the server override to be right. Every mapped code then gets a stored status, and statuses
     * recorded earlier are left as they are. Example: code 8 maps to -1 and is stored as 6, while
     * code 1 with a stored 0 becomes 3.
     */
    @Override
    public void init(List<DefaultStatusEntity> statusEntityList) {

        AuthQueryUtil.init(statusEntityList);
        //处理没有对应权限的权限项的存储问题
        Set<Map.Entry<Integer, Integer>> entrySet = AuthQueryUtil.authCodePermIdMap.entrySet();
        Iterator<Map.Entry<Integer, Integer>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> item = iterator.next();
            int key = item.getKey();
            if (item.getValue() == -1) {
                // 无对应权限的项标记为状态6，不出引导
                AuthGuidePref.setAuthStatus(key, 6);
            } else {
                // Only a stored 0 is overwritten, so statuses already recorded by earlier queries
                // survive repeated init calls.
                int status = AuthGuidePref.getAuthStatus(key);

                // 如果是未设过的，那么这个时候，要把初始状态设置为校准状态，以便后面重启后，还能再次出引导框
                if (status == 0) {
                    AuthGuidePref.setAuthStatus(key, 3);
                }
            }
        }
    }

    /**
     * Parses the ROM version into the static prefix and report code and returns whether the prefix
     * is one of the six supported ones. The static fields are shared by all instances and by
     * AuthQueryUtil, so the latest call decides the branches everywhere.
     */
    @Override
    public boolean isAdapted() {
        // The name and version are kept even when adaptation later fails.
        Pair<String, String> pair = RomUtils.getRomNameVersionPair();

        romName = pair.first;
        romVersion = pair.second;

        try {

            // The Lite build is recognised by this exact display-id string rather than by the
            // version. isLite30 is only ever set to true here and never reset.
            String displayId = RomUtils.getSystemProperty("ro.vivo.os.build.display.id");

            if (!TextUtils.isEmpty(displayId) && displayId.equals("Funtouch OS_3.0 Lite")) {
                isLite30 = true;
            }

            // A version shorter than three characters cannot yield a prefix and counts as not
            // adapted. In that case prefix keeps whatever an earlier call set, which is initially
            // empty.
            if (!TextUtils.isEmpty(romVersion) && romVersion.length() >= 3) {

                // Takes the first three characters. For example, "3.2.1" gives "3.2" and report
                // code 305, while "10.0" gives "10.", which matches no branch.
                prefix = romVersion.substring(0, 3);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "romVersion:" + prefix);
                }

                // Each supported prefix gets its own report code, from 301 to 306.
                // AuthQueryUtil.init uses that code to pick the server-supplied default statuses.
                if ("2.5".equals(prefix)) {
                    reportHitcode = 301;
                } else if ("2.6".equals(prefix)) {
                    reportHitcode = 302;
                } else if ("3.0".equals(prefix)) {
                    reportHitcode = 303;
                } else if ("3.1".equals(prefix)) {
                    reportHitcode = 304;
                } else if ("3.2".equals(prefix)) {
                    reportHitcode = 305;
                } else if ("4.0".equals(prefix)) {
                    reportHitcode = 306;
                } else {
                    isAdapted = false;
                }
            } else {
                isAdapted = false;
            }
        } catch (Exception e) {
            // Any failure while reading properties or parsing the version counts as not adapted.
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            isAdapted = false;
        }

        return isAdapted;
    }

    /**
     * 白名单管理
     */
    private void openPhoneoptimizeAddWhiteListActivity(int authCode) {

        // Opens the secure package's add-white-list screen. Android requires
        // FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is not an
        // activity, which is why every jump in this class sets it before using SdkEnv.context.
        LogUtils.logDebug(SdkEnv.TAG, "openAutoStartManagementActivity()");

        Intent i = new Intent();
        i.setClassName(SECURE_PACKAGE_NAME, ADD_WHITE_LIST_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        // The jump is reported only after startActivity returns. If the target activity is
        // missing, startActivity throws, the report is skipped, and the caller's catch handles the
        // failure.
        SdkEnv.uiProxy.onUIJump(2, authCode, "");
    }

    /**
     * V3 V4 后台高耗电
     * @param authCode
     */
    private void openBackgroundHighConsumptionV3V4(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openBackgroundHighConsumptionV3V4()");

        Intent i = new Intent();
        // Power-saving manager screen. startAuthGuide chooses it for code 12 on 3.1, 3.2 and 4.0.
        i.setClassName(BACKGROUND_LIMIT_PACKAGE_NAME_V3_V4, BACKGROUND_LIMIT_ACTIVITY_NAME_V3_V4);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 后台高耗电
     */
    private void openBackgroundHighConsumption(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openBackgroundHighConsumption()");

        Intent i = new Intent();
        // For code 12, every other prefix, including an empty one, lands on this ABE
        // excessive-power screen.
        i.setClassName(ABE_PACKAGE_NAME, EXCESSIVE_POWER_MANAGER_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 打开应用详情
     * @param authCode
     */
    private void openAppDetailsActivity(int authCode, String tip) {
        Intent intent = new Intent();

        // Opens the settings app-details screen with the host package in the "package" extra. It
        // is used for codes 43 and 44 and, through openAllowNotificationActivity, for code 28 on
        // most versions.
        intent.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", SdkEnv.PACKAGENAME);
        SdkEnv.context.startActivity(intent);

        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 打开允许通知
     * @param authCode
     */
    private void openAllowNotificationActivity(int authCode, String tip) {
        // Shares the settings app-details jump; only the tip key passed by startAuthGuide differs
        // per version.
        openAppDetailsActivity(authCode, tip);
    }

    /**
     * 打开允许通知，处理V3.2的特殊逻辑
     * @param authCode
     */
    private void openAllowNotificationActivityV32(int authCode, String tip) {
        Intent intent = new Intent();
        // Only prefix 3.2 uses this system UI status-bar settings screen for code 28, and no
        // package extra is passed to it.
        intent.setClassName(SYSTEMUI_PACKAGE_NAME, STATUSBAR_SETTING_ACTIVITY_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(intent);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 普通权限跳转
     * @param authCode
     */
    private void openNormalAuthSetting(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openNormalAuthSetting()");

        Intent i = new Intent();
        // Prefers the secure package's detail screen when PackageManager resolves it and otherwise
        // falls back to the permission manager's screen. Both targets receive the same packagename
        // and title extras.
        if (normalAuthJumpJudgeV30()) {
            i.setClassName(SECURE_PACKAGE_NAME,
                    SAFEGUARD_SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
        } else {
            i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME,
                    SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
        }
        i.putExtra("packagename", SdkEnv.PACKAGENAME);
        i.putExtra("title", SdkEnv.LABEL);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 普通权限跳转 V3.1 V3.2 V4.0
     * @param authCode
     */
    private void openNormalAuthSettingV3V4(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openNormalAuthSettingV3V4()");

        Intent i = new Intent();
        // Targets the permission manager detail screen directly, without the resolution probe used
        // by openNormalAuthSetting.
        i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME,
                SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);

        i.putExtra("packagename", SdkEnv.PACKAGENAME);
        i.putExtra("title", SdkEnv.LABEL);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * V32 V4 启动管理
     * @param authCode
     */
    private void openSecondaryLauchV32V4(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openSecondaryLauchV32V4()");

        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both startup-manager jumps use the app filter package. This one opens the Rom30 screen,
        // which code 83 uses on Lite builds and on prefixes 3.0 through 4.0.
        i.setClassName(APP_FILTER_MANAGER_PACKAGE_NAME,
                STARTUP_MANAGER_ACTIVITYROM30_ACTIVITY_NAME);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * vivo2.5 启动管理
     * @param authCode
     */
    private void openSecondaryLauchV25(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openSecondaryLauchV25()");

        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the non-Rom30 startup-manager screen of the same package.
        i.setClassName(APP_FILTER_MANAGER_PACKAGE_NAME,
                STARTUP_MANAGER_ACTIVITY_NAME);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 桌面快捷方式
     * @param authCode
     */
    private void openShortCutActivity(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openShortCutActivity()");

        Intent i = new Intent();
        // Launcher purview screen. Code 26 uses it on every prefix except 3.2 and 4.0.
        i.setClassName(LAUNCHER2_PACKAGE_NAME, PURVIEW_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 启动Secure MainActivity
     * @param authCode
     */
    private void openSecureMainActivity(int authCode, String tip) {
        LogUtils.logDebug(SdkEnv.TAG, "openSecureMainActivity()");

        Intent i = new Intent();
        // Secure main screen. It is the target for 2.5, 2.6 and Lite builds on codes 5 and 11, for
        // 2.5 on code 83, and for most prefixes on code 7.
        i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * 统一跳转
     * @param authCode
     */
    private void openPurviewTabActivity(int authCode, String tip) {

        LogUtils.logDebug(SdkEnv.TAG, "openPurviewTabActivity()");

        Intent i = new Intent();
        // Permission manager tab screen. It is opened for code 11 on 3.1 through 4.0 and for code
        // 7 on 3.0, 3.2 and 4.0.
        i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, PURVIEW_TAB_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * Reads the launcher's shortcutPermission values for the host app and turns the first
     * recognised low nibble into a status: 0 gives 1, 1 gives 2, and 2 gives 8. Rows with other
     * low values are skipped; if none matches, or anything throws, the result is 3. Example: a
     * stored 0x21 has low nibble 1 and yields 2.
     */
    private int queryShortCutPermission(String pkgName) {
        int permission;

        try {

            // The launch intent only serves as a presence check inside getShortCutPermissionList.
            // If pkgName has no launcher entry, the intent is null and the list comes back empty.
            Intent intent = SdkEnv.context.getPackageManager().getLaunchIntentForPackage(pkgName);

            PackageManager manager = SdkEnv.context.getPackageManager();
            // The title used to match launcher rows comes from the label of SdkEnv.PACKAGENAME,
            // not from pkgName.
            ApplicationInfo info = manager.getApplicationInfo(SdkEnv.PACKAGENAME, 0);
            String tittle = info.loadLabel(manager).toString();
            List<Integer> perList = getShortCutPermissionList(SdkEnv.context, tittle, intent);
            if (perList == null || perList.size() <= 0) {
                // A second, fixed title is tried when the label matches no rows.
                perList = getShortCutPermissionList(SdkEnv.context, " 360卫士", intent);
            }
            if (perList != null && perList.size() > 0) {
                for (Integer val:perList) {
                    // 低4位为快捷方式权限
                    permission = val & 0xf;
                    if (permission == 0) {
                        return 1;
                    } else if (permission == 1) {
                        return 2;
                    } else if (permission == 2) {
                        return 8;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

        return 3;
    }

    /**
     * Queries the launcher favorites table through the authority from LauncherHelper and returns
     * one shortcutPermission int per row whose title equals the given title. A null intent or
     * context returns an empty list without any query. Errors are logged and whatever was
     * collected so far is returned.
     */
    private List<Integer>getShortCutPermissionList(Context context, String title, Intent shortcutIntent) {

        List<Integer> permissinList = new ArrayList<>();

        if (shortcutIntent == null || context == null)
            return permissinList;

        Cursor cursor = null;

        try {

            String where = null;

            // An empty title drops the selection, so the query returns every favorites row instead
            // of none.
            if (!TextUtils.isEmpty(title)) {
                where = String.format("title=?");
            }

            String[] selectionArgs = null;

            if (!TextUtils.isEmpty(title)) {
                selectionArgs = new String[]{
                        title
                };
            }

            ContentResolver cr = context.getContentResolver();

            final Uri uri = Uri.parse("content://" + LauncherHelper.getAuthority(context)
                    + "/favorites?notify=true");

            String[] queryColumn = new String[] {
                    DATABASE_PERMISSION_COLUMN
            };

            // Only the shortcutPermission column is requested; no sort order is given, so the list
            // follows provider order.
            cursor = cr.query(uri, queryColumn, where, selectionArgs, null);

            if (cursor != null) {

                final int colIndex = cursor.getColumnIndex(DATABASE_PERMISSION_COLUMN);

                while (cursor.moveToNext()) {

                    final int permiss = cursor.getInt(colIndex);

                    permissinList.add(Integer.valueOf(permiss));
                }
            }

        } catch (Throwable e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        } finally {

            try {
                // The cursor is closed in finally, so it is released on both the normal and the
                // error path; a failing close is only logged.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }

        return permissinList;
    }

    /**
     * Sends each guide code to a version-specific settings screen and tip key. It returns false
     * when the version has no branch for the code, when code 7 meets non-Lite 3.1, when the
     * default branch finds status 6, or when a jump throws. Codes 27 and 24 return the
     * superclass's result; otherwise the method returns true after the switch.
     */
    @Override
    public boolean startAuthGuide(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "VIVORom.startAuthGuide()");

        try {
            switch (authCode) {
                case 5:
                    // Lite builds are tested together with 2.5 and 2.6, so they get the older
                    // screens even though their prefix may read 3.0.
                    if ("2.5".equals(prefix) || "2.6".equals(prefix) || isLite30) {
                        openSecureMainActivity(authCode, "authguide_float_tip_vivo_float_windows_v2");
                    } else if ("3.0".equals(prefix)) {
                        openNormalAuthSetting(authCode, "authguide_float_tip_vivo_float_windows_v3v4");
                    } else if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        openNormalAuthSettingV3V4(authCode, "authguide_float_tip_vivo_float_windows_v3v4");
                    } else {
                        return false;
                    }
                    break;

                case 11:

                    if ("2.5".equals(prefix) || "2.6".equals(prefix) || isLite30) {
                        openSecureMainActivity(authCode, "authguide_float_tip_vivo_autostart_v2");
                    } else if ("3.0".equals(prefix)) {
                        openNormalAuthSetting(authCode, "authguide_float_tip_vivo_autostart_v3v4");
                    } else if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        openPurviewTabActivity(authCode, "authguide_float_tip_vivo_autostart_v3v4");
                    } else {
                        return false;
                    }
                    break;

                case 7:
					// 非lite版本的3.1不处理
					if (!isLite30 && "3.1".equals(prefix)) {
						return false;
					}
					if ("3.0".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        openPurviewTabActivity(authCode, "authguide_float_tip_app_info_v32");
                    } else {
                        openSecureMainActivity(authCode, "authguide_float_tip_app_info");
                    }
                    break;

                case 12:

                    // Only 3.1, 3.2 and 4.0 use the power-saving screen. Every other prefix,
                    // including an empty one, uses the ABE screen.
                    if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        openBackgroundHighConsumptionV3V4(authCode, "authguide_float_tip_vivo_background_v3_v4");
                    } else {
                        openBackgroundHighConsumption(authCode, "authguide_float_tip_vivo_background");
                    }
                    break;
                case 28:
                    if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                        openAllowNotificationActivity(authCode, "authguide_float_tip_vivo_allow_notification_V2");
                    } else if ("3.0".equals(prefix) || "3.1".equals(prefix)) {
                        openAllowNotificationActivity(authCode, "authguide_float_tip_vivo_allow_notification_V3");
                    } else if ("3.2".equals(prefix)) {
                        openAllowNotificationActivityV32(authCode, "authguide_float_tip_vivo_allow_notification_V32");
                    } else if ("4.0".equals(prefix)) {
                        openAllowNotificationActivity(authCode, "authguide_float_tip_vivo_allow_notification_V3");
                    }
                    break;
                case 27:
                    // Special grants go through the superclass helper, whose return value becomes
                    // this method's result.
                    return super.startGuideSpecialAuth(authCode, "authguide_float_tip_vivo_notification");

                case 24:
                    return super.startGuideSpecialAuth(authCode, "authguide_float_tip_vivo_usage");

                case 82:
                    // openCleanLockActivity branches on version itself and reports a jump in both
                    // branches, so this case returns true unless an exception occurs.
                    openCleanLockActivity(authCode);
                    break;

                case 43:
                case 44:
                    // Both storage codes open the app-details screen with the same tip, whatever
                    // the version.
                    openAppDetailsActivity(authCode, "authguide_float_tip_vivo_read_and_write_sdcard_auth");
                    break;

                case 26:
                    // The order of these checks matters. 3.2 and 4.0 go to the permission manager;
                    // non-Lite 3.1 gets the launcher screen with the v31 tip; everything else,
                    // Lite builds included, gets the launcher screen with the generic tip.
                    if ("3.2".equals(prefix) || "4.0".equals(prefix))  {
                        openNormalAuthSettingV3V4(authCode, "authguide_float_tip_short_cut_v32v4");
                    } else if (!isLite30 && "3.1".equals(prefix)) {
                        openShortCutActivity(authCode, "authguide_float_tip_short_cut_v31");
                    } else {
                        openShortCutActivity(authCode, "authguide_float_tip_short_cut");
                    }
                    break;

                case 83:
                    // 2.5 opens the secure main screen. A non-Lite 2.6 matches neither branch,
                    // which agrees with AuthQueryUtil.init mapping code 83 to -1 for that prefix.
                    if ("2.5".equals(prefix)) {
                        openSecureMainActivity(authCode, "authguide_float_tip_vivo_secondary_launchv25");
                    } else if (isLite30
                            || "3.0".equals(prefix)
                            || "3.1".equals(prefix)
                            || "3.2".equals(prefix)
                            || "4.0".equals(prefix)) {
                        openSecondaryLauchV32V4(authCode, "authguide_float_tip_vivo_secondary_launch");
                    }
                    break;
                default:
                    // 状态6表示该项无对应权限，不引导
                    if (AuthGuidePref.getAuthStatus(authCode) == 6) {
                        return false;
                    }
                    // Codes without their own case use the per-app permission detail screens. 2.5,
                    // 2.6 and Lite builds get the v2 tip; 3.0 probes the secure detail screen
                    // first; 3.1 through 4.0 go straight to the permission manager.
                    if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                        openNormalAuthSetting(authCode, "authguide_float_tip_vivo_normal_auth_v2");
                    } else if ("3.0".equals(prefix)) {
                        openNormalAuthSetting(authCode, "authguide_float_tip_vivo_normal_auth_v3");
                    } else if ("3.1".equals(prefix)|| "3.2".equals(prefix) || "4.0".equals(prefix)) {
                        openNormalAuthSettingV3V4(authCode, "authguide_float_tip_vivo_normal_auth_v3v4");
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            // Exceptions from startActivity, such as a missing target activity, end here and yield
            // false, with no jump reported.
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

        return false;
    }


    /**
     * 获取引导框详情内容
     *
     * @param authCode 引导类型
     * @return 引导框内容
     */
    @Override
    public String getAuthDetail(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "VIVORom.getAuthDetail()");

        // An empty string is returned for codes with no tip on the current version and after any
        // exception.
        String content = "";
        try {
            switch (authCode) {

                // 要确保出弹窗的条件跟startAuthGuide里的一致
                case 5:
                    // These conditions follow startAuthGuide case by case, so the tip shown
                    // matches the screen that is opened.
                    if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                        content = "authguide_float_tip_vivo_float_windows_v2";

                    } else if ("3.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_float_windows_v3v4";
                    } else if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_float_windows_v3v4";
                    }

                    break;

                case 11:
                    if ("2.5".equals(prefix) || "2.6".equals(prefix) || isLite30) {
                        content = "authguide_float_tip_vivo_autostart_v2";

                    } else if ("3.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_autostart_v3v4";

                    } else if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {

                        content = "authguide_float_tip_vivo_autostart_v3v4";
                    }
                    break;

                case 7:

                    // 非lite版本的3.1不处理
                    if (!isLite30 && "3.1".equals(prefix)) {
                        // Matches the code-7 rejection in startAuthGuide by returning no tip for
                        // non-Lite 3.1.
                        return "";
                    }

                    if ("3.0".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        content = "authguide_float_tip_app_info_v32";

                    } else {
                        content = "authguide_float_tip_app_info";
                    }
                    break;

                case 27:
                    content = "authguide_float_tip_vivo_notification";
                    break;

                case 24:
                    content = "authguide_float_tip_vivo_usage";
                    break;

                case 12:

                    if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_background_v3_v4";
                    } else {
                        content = "authguide_float_tip_vivo_background";
                    }
                    break;

                case 82:
					// Only 2.5, 2.6 and Lite builds get a tip here; other versions return an empty
					// string.
					if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
						content = "authguide_float_tip_clean_clock";
					}
					break;

                case 43:
                case 44:
                    content = "authguide_float_tip_vivo_read_and_write_sdcard_auth";
                    break;

                case 26:
                    if ("3.2".equals(prefix)|| "4.0".equals(prefix)) {
                        content = "authguide_float_tip_short_cut_v32v4";
                    } else if (!isLite30 && "3.1".equals(prefix)) {
                        content = "authguide_float_tip_short_cut_v31";
                    } else {
                        content = "authguide_float_tip_short_cut";
                    }

                    break;

                case 83:
                    if ("2.5".equals(prefix)) {
                        content = "authguide_float_tip_vivo_secondary_launchv25";
                    } else if (isLite30
                            || "3.0".equals(prefix)
                            || "3.1".equals(prefix)
                            || "3.2".equals(prefix)
                            || "4.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_secondary_launch";
                    }
                    break;

                case 28:
                    if ("2.5".equals(prefix) || "2.6".equals(prefix) || isLite30) {
                        content = "authguide_float_tip_vivo_allow_notification_V2";
                    } else if ("3.0".equals(prefix) || "3.1".equals(prefix) ) {
                        content = "authguide_float_tip_vivo_allow_notification_V3";
                    } else if ("3.2".equals(prefix)) {
                        content = "authguide_float_tip_vivo_allow_notification_V32";
                    } else if ("4.0".equals(prefix)) {
                        content = "authguide_float_tip_vivo_allow_notification_V3";
                    } else {
                        content = "";
                    }
                    break;

                default:
                    // 状态6表示该项无对应权限，不显示
                    if (AuthGuidePref.getAuthStatus(authCode) != 6) {

                        // Applies only when the stored status is not 6, choosing among the same
                        // three tip keys as startAuthGuide's default branch.
                        if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                            content = "authguide_float_tip_vivo_normal_auth_v2";

                        } else if ("3.0".equals(prefix)) { //3.0
                            content = "authguide_float_tip_vivo_normal_auth_v3";
                        } else if ("3.1".equals(prefix)|| "3.2".equals(prefix) || "4.0".equals(prefix)) {
                            content = "authguide_float_tip_vivo_normal_auth_v3v4";
                        }

                    }

                    break;
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

        return content;
    }


    /**
     * 判断手机管家中的应用权限详情页是否存在
     *
     * @return true:可以直接跳转；false:无法跳转
     */
    private boolean normalAuthJumpJudgeV30() {
        // Resolves an explicit intent for the secure package's detail screen; a non-null match
        // means the system can resolve that activity on this device. The result decides between
        // the two detail screens in openNormalAuthSetting and isActivityJumpSupported.
        PackageManager pm = SdkEnv.context.getPackageManager();

        Intent i = new Intent();
        i.setClassName(SECURE_PACKAGE_NAME,
                SAFEGUARD_SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);

        return pm.resolveActivity(i, 0) != null;
    }


    /**
     * 每个引导项是否能跳转，用于显示引导框
     *
     * @param authCode 引导类型
     * @return 是否支持显示引导框
     */
    @Override
    public boolean isActivityJumpSupported(int authCode) {

        // Builds an explicit intent for the screen startAuthGuide would open for the code and asks
        // PackageManager to resolve it. Some branches answer directly: 3.0 returns true when the
        // secure detail screen resolves, code 82 on newer versions returns true without a check,
        // 27 and 24 defer to the superclass, and non-Lite 3.1 rejects code 7.
        try {
            PackageManager pm = SdkEnv.context.getPackageManager();
            Intent i = new Intent();

            if (authCode == 11) {
                if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                    i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);

                } else if ("3.0".equals(prefix)) { //3.0
                    // On 3.0 the secure detail screen is tried first; only when it is absent is
                    // the permission manager screen resolved.
                    if (normalAuthJumpJudgeV30()) {
                        return true;
                    }

                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME,
                            SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                } else if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {

                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, PURVIEW_TAB_ACTIVITY_NAME);
                }
            } else if (authCode == 83) {
                if ("2.5".equals(prefix)) {
                    i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);

                } else if (isLite30 || "3.0".equals(prefix) || "3.1".equals(prefix) || "3.2".equals(prefix) || "4.0".equals(prefix)) {
                    // A non-Lite 2.6 sets no component here, so the final check returns false.
                    i.setClassName(APP_FILTER_MANAGER_PACKAGE_NAME, STARTUP_MANAGER_ACTIVITYROM30_ACTIVITY_NAME);
                }
            } else if (authCode == 5) {

                if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
                    i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);
                } else if ("3.0".equals(prefix)) { //3.0
                    if (normalAuthJumpJudgeV30()) {
                        return true;
                    }

                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME,
                            SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                } else if ("3.1".equals(prefix) || "3.2".equals(prefix) || "4.0".equals(prefix)) {
                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                }
            } else if (authCode == 12) {

                if ("3.1".equals(prefix) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                    i.setClassName(BACKGROUND_LIMIT_PACKAGE_NAME_V3_V4,
                            BACKGROUND_LIMIT_ACTIVITY_NAME_V3_V4);

                } else {

                    i.setClassName(ABE_PACKAGE_NAME, EXCESSIVE_POWER_MANAGER_ACTIVITY_NAME);
                }
            } else if (authCode == 7) {
                // 非lite版本的3.1，直接返回失败
                if (!isLite30 && "3.1".equals(prefix)) {
                    return false;
                }

                if ("3.0".equals(prefix) || "3.2".equals(prefix) || "4.0".equals(prefix)) {
                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, PURVIEW_TAB_ACTIVITY_NAME);
                } else {
                    i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);
                }
            } else if (authCode == 26) {
                if ("3.2".equals(prefix)|| "4.0".equals(prefix)) {
                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                } else {
                    i.setClassName(LAUNCHER2_PACKAGE_NAME, PURVIEW_ACTIVITY_NAME);
                }
            } else if (authCode == 27) {
                return super.noticationListenerJumpSupported();
            } else if (authCode == 24) {
                return super.usageAccessJumpSupported();
            } else if (authCode == 28) {
                // 允许通知
                if ("3.2".equals(prefix)) {
                    i.setClassName(SYSTEMUI_PACKAGE_NAME,  STATUSBAR_SETTING_ACTIVITY_NAME);
                } else {
                    i.setClassName(SETTINGS_PACKAGE_NAME,  INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                }
            } else if (authCode == 82) {

                // 2.5/2.6/Lite 跳白名单管理，其余版本直接支持
                if ("2.5".equals(prefix) || "2.6".equals(prefix) || isLite30) {
                    i.setClassName(SECURE_PACKAGE_NAME, ADD_WHITE_LIST_ACTIVITY_NAME);
                } else {
                    return true;
                }

            } else if (authCode == 43 || authCode == 44) {
                // 仅4.0可出弹窗
                if ("4.0".equals(prefix))  {
                    // Only 4.0 sets a component. On every other version the intent has none, and
                    // the result is false.
                    i.setClassName(SECURE_PACKAGE_NAME, SECURE_MAIN_ACTIVITY_NAME);
                }
            } else if (AuthQueryUtil.authCodePermIdMap.containsKey(authCode) &&
                    (AuthQueryUtil.authCodePermIdMap.get(authCode) != -1)
                    && AuthGuidePref.getAuthStatus(authCode) != 6) {

                // Reached only for codes mapped to a real permission id and not stored as 6.
                // Non-Lite 3.1, 3.2 and 4.0 resolve the permission manager screen directly; the
                // rest first accept the secure detail screen.
                if ((!isLite30 && "3.1".equals(prefix)) || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                } else {
                    if (normalAuthJumpJudgeV30()) {
                        return true;
                    }

                    i.setClassName(PERMISSION_MANAGER_PACKAGE_NAME, SOFT_PERMISSION_DETAIL_ACTIVITY_NAME);
                }
            }

            // getComponent is null when no branch above set a class name, so a code with no branch
            // for the version yields false. Example: code 43 on 3.2.
            if ((i.getComponent() != null) && (pm.resolveActivity(i, 0) != null)) {
                return true;
            }
        } catch (Exception e) {
            // Errors are logged only in debug builds and count as unsupported.
            if (SdkEnv.DEBUG) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * 是否配置了该引导项的默认状态
     *
     * @param authCode 引导类型
     * @return 是否存在默认状态
     */
    @Override
    public boolean checkDefaultAuthStatus(int authCode) {
        // True only when the code has an entry, either from the built-in defaults or from server
        // data for this ROM's report code.
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode);
    }

    @Override
    public int getDefaultAuthStatus(int authCode) {
        // Falls back to 3 when no default exists. For example, code 12 gives 5 unless the server
        // list overrides it, and code 2 gives 3.
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode) ? AuthQueryUtil.defaultAuthStatusMap.get(authCode) : 3;
    }

    /**
     * Queries the live state for a code, writes it back through AuthGuidePrefWrapper and returns
     * it. When a query answers 3, the stored status is returned instead. Codes 12, 25, 7, 83, 8,
     * 10 and 82 return the stored status without any write.
     */
    @Override
    public int queryAuthStatus(int authCode) {

        int ret;

        // The stored status is the result for every path that gets no fresh answer.
        int resultStatus = AuthGuidePref.getAuthStatus(authCode);

        // 4.0 且 Android 6.0 以上，有对应运行时权限的项按系统方式查询
        if (("4.0".equals(prefix) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // codePermMap comes from the superclass. On 4.0 with API 23 or later, a non-empty
            // entry for the code switches it to the superclass's query and bypasses the
            // vivo-specific branches below.
            String s = codePermMap.get(authCode);
            if (!TextUtils.isEmpty(s)) {
                resultStatus = super.querySpecialAuthStatus(authCode);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            }
        }

        if ((authCode == 43) || (authCode == 44)) {
            // 两项读写存储权限共用同一查询结果
            resultStatus = super.querySpecialAuthStatus(authCode);
            // Writing both codes keeps their stored statuses equal, whichever of the two was asked
            // for.
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(43, resultStatus);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(44, resultStatus);
            return resultStatus;
        }  else if (authCode == 11) {

            // Tries the secure provider's forbid list first and the permission manager's
            // bg_start_up_apps only when the first answers 3. A final 3 leaves the stored status
            // unwritten.
            ret = AuthQueryUtil.getAutoStartStatus();
            if (ret == 3) {
                ret = AuthQueryUtil.getAutoStartStatusV2();
            }

            if (ret != 3) {
                resultStatus = ret;
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
            }
            return resultStatus;

        } else if (authCode == 5) {
            // checkFloat answers 3 when neither float-window provider gives a usable value, and
            // the stored value is then returned without a write.
            ret = AuthQueryUtil.checkFloat();

            if (ret != 3) {
                resultStatus = ret;
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
            }
            return resultStatus;

        } else if (authCode == 28) {
            // When the superclass answers 3, control falls through to the final write-back, which
            // stores and returns the previously stored status.
            ret = super.querySpecialAuthStatus(authCode);
            if (ret != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, ret);
                return ret;
            }
        } else if (authCode == 12 || authCode == 25 || authCode == 7 || authCode == 83) {
            return resultStatus;
        } else if (authCode == 26) {
            ret = queryShortCutPermission(SdkEnv.context.getPackageName());

            if (ret != 3) {
                resultStatus = ret;
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
            }
            return resultStatus;

        } else if (authCode == 8 || authCode == 10) {
            return resultStatus;
        } else if (authCode == 24 || authCode == 27 || authCode == 66 || authCode == 71) {

            // These special codes take the superclass's answer as-is, including 3, and share the
            // final write-back.
            resultStatus = super.querySpecialAuthStatus(authCode);

        } else if (authCode == 82) {
            return resultStatus;
        } else if (AuthQueryUtil.authCodePermIdMap.containsKey(authCode)
                && (AuthQueryUtil.authCodePermIdMap.get(authCode) != -1)) {

            // If the host package is in the vivo trusted-app list, every mapped permission code
            // reports 1.
            Boolean permTrust = AuthQueryUtil.checkTrustFromVPMService();
            if (permTrust) {
                resultStatus = 1;
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            }
            // Reads the raw per-permission value through the reflected service; a failed lookup
            // gives 0.
            ret = AuthQueryUtil.getAuthStatus(authCode);

            if ("2.5".equals(prefix) || "2.6".equals(prefix)
            || "3.0".equals(prefix) || "3.1".equals(prefix)
            || "3.2".equals(prefix)|| "4.0".equals(prefix)) {
                // These prefixes use the V31 encoding: 0 and 1 both become 1, 2 becomes 2, and 3
                // becomes 8. A value outside these leaves the stored status. Example: a failed
                // reflection returns 0 and so reports 1.
                if (ret == AuthQueryUtil.GRANTED_V31 || ret == AuthQueryUtil.UNKNOWN_V31) {
                    resultStatus = 1;
                } else if (ret == AuthQueryUtil.DENIED_V31) {
                    resultStatus = 2;
                } else if (ret == AuthQueryUtil.WARNING_V31) {
                    resultStatus = 8;
                }

            } else {
                // Any other prefix uses the legacy encoding: 0 becomes 1, -1 becomes 2, 1 becomes
                // 8, and 4 becomes 5.
                if (ret == AuthQueryUtil.GRANTED) {
                    resultStatus = 1;
                } else if (ret == AuthQueryUtil.DENIED) {
                    resultStatus = 2;
                } else if (ret == AuthQueryUtil.WARNING) {
                    resultStatus = 8;
                } else if (ret == AuthQueryUtil.INITIAL) {
                    resultStatus = 5;
                }
            }
        }

        // Stores whatever resultStatus ended as, including an unchanged stored value for codes
        // that matched no branch.
        AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);

        return resultStatus;
    }


    /**
     * Static helper that holds the per-code maps and the provider and reflection queries behind
     * queryAuthStatus. Its maps are shared by all instances and are null until init runs.
     */
    static class AuthQueryUtil {
        /**
         * checkFloat reads the first column from the secure provider and the second from the
         * permission manager provider; checkBgStart reads COLOMN_ID.
         */
        public static final String COLOMN_CURRENTLMODE = "currentlmode";
        public static final String COLOMN_CURRENTMODE = "currentmode";
        public static final String COLOMN_ID = "_id";
        /**
         * Two encodings of the raw permission value: the plain constants and the _V31 set.
         * queryAuthStatus picks one by prefix.
         */
        public static final int DENIED = -1;
        public static final int DENIED_V31 = 2;
        public static final int GRANTED = 0;
        public static final int GRANTED_V31 = 1;
        public static final int INITIAL = 4;
        public static final int MAX_VALUE = 5;
        public static final int PERMISSION_FLAG = 15;
        public static final int UNKNOWN = 0;
        public static final int UNKNOWN_V31 = 0;
        public static final int WARNING = 1;
        public static final int WARNING_V31 = 3;

        /**
         * Maps a guide code to a vivo permission id, where -1 marks a code with no backing
         * permission. VIVORom.init, isActivityJumpSupported and queryAuthStatus all read it.
         */
        public static Map<Integer, Integer> authCodePermIdMap;

        /**
         * Maps a guide code to its default status. init fills it from local constants, then server
         * entries override them.
         */
        public static Map<Integer, Integer> defaultAuthStatusMap;

        /**
         * Float-window state providers, queried in this order by checkFloat.
         */
        public static final String URI_FLOAT = "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp";
        public static final String URI_FLOAT_V2 = "content://com.vivo.permissionmanager.provider.permission/float_window_apps";

        /**
         * Provider listing the apps whose background start is forbidden; getAutoStartStatus checks
         * for a row for the host package.
         */
        public static final String URI_FORBID_BG_START_LIST =
                "content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist";

        /**
         * Replaces both maps on each call, so earlier entries never survive re-initialisation.
         * Codes 83 and 7 depend on the version fields set by isAdapted. Code 83 gets id 1 and
         * default 5 on 2.5, on 3.0 through 4.0 and on Lite, and -1 otherwise. Code 7 gets -1 only
         * on non-Lite 3.1, and otherwise id 1 with default 4.
         */
        public static void init(List<DefaultStatusEntity> statusEntityList) {
            authCodePermIdMap = new HashMap<>();
            defaultAuthStatusMap = new HashMap<>();

            /* 引导项 -> vivo权限ID，-1 表示无对应权限 */
            authCodePermIdMap.put(1, 0);
            authCodePermIdMap.put(2, 4);
            authCodePermIdMap.put(3, 8);
            authCodePermIdMap.put(4, 10);
            authCodePermIdMap.put(5, 1);
            authCodePermIdMap.put(6, 13);
            authCodePermIdMap.put(8, -1);
            authCodePermIdMap.put(9, 14);
            authCodePermIdMap.put(10, -1);
            authCodePermIdMap.put(11, 1);
            authCodePermIdMap.put(12, 1);
            authCodePermIdMap.put(13, 2);
            authCodePermIdMap.put(14, 1);
            authCodePermIdMap.put(15, 3);
            authCodePermIdMap.put(16, 4);
            authCodePermIdMap.put(17, 9);
            authCodePermIdMap.put(18, 5);
            authCodePermIdMap.put(19, 12);
            authCodePermIdMap.put(20, 16);
            authCodePermIdMap.put(21, 18);
            authCodePermIdMap.put(22, 19);
            authCodePermIdMap.put(23, 5);
            authCodePermIdMap.put(24, 100);
            authCodePermIdMap.put(25, -1);
            authCodePermIdMap.put(26, 1);
            authCodePermIdMap.put(27, 1);
            authCodePermIdMap.put(28, 1);
            authCodePermIdMap.put(43, 1);
            authCodePermIdMap.put(44, 1);
            authCodePermIdMap.put(82, 1);

            if (!"2.5".equals(prefix) && !isLite30 && !"3.0".equals(prefix)
                    && !"3.1".equals(prefix) &&!"3.2".equals(prefix) && !"4.0".equals(prefix))  {
                // 2.6 is absent from the list above, so on a non-Lite 2.6 build code 83 has no
                // backing permission and VIVORom.init stores 6 for it.
                authCodePermIdMap.put(83, -1);
            } else {
                authCodePermIdMap.put(83, 1);
                defaultAuthStatusMap.put(83, 5);
            }

            if (!isLite30 && "3.1".equals(prefix)) {
                authCodePermIdMap.put(7, -1);
            } else {
                authCodePermIdMap.put(7, 1);
                defaultAuthStatusMap.put(7, 4);
            }

            // Local defaults; a server entry for the same code replaces them because it is applied
            // afterwards.
            defaultAuthStatusMap.put(12, 5);
            defaultAuthStatusMap.put(4, 5);
			defaultAuthStatusMap.put(1, 5);
			defaultAuthStatusMap.put(28, 5);
			defaultAuthStatusMap.put(5, 5);
			defaultAuthStatusMap.put(26, 5);
			defaultAuthStatusMap.put(82, 5);

            // 服务端下发的当前ROM默认状态覆盖本地配置
            if (statusEntityList != null) {
                for (DefaultStatusEntity statusEntity : statusEntityList) {
                    // Only entries whose ROM id equals the report code chosen in isAdapted apply.
                    // Example: on 3.2 (305), a server map taking 12 to 2 changes code 12's default
                    // from 5 to 2. When several entries match, the last one wins per code.
                    if (statusEntity.getRomId() == reportHitcode) {
                        Set<Map.Entry<Integer, Integer>> entrySet = statusEntity.getStatusMap().entrySet();
                        Iterator<Map.Entry<Integer, Integer>> iterator = entrySet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Integer> item = iterator.next();
                            int authCode = item.getKey();
                            int status = item.getValue();
                            defaultAuthStatusMap.put(authCode, status);
                        }
                    }
                }
            }
        }

        /**
         * Uses reflection on the "vivo_permission_service" system service:
         * getAppPermission(package) yields an info object, and its getPermissionResult(permId)
         * gives the raw value. Any failure, including a null service or a missing method, is
         * logged and returns 0.
         */
        private static int getPermissionStatusFromVPMService(int permId) {
            int result = 0;
            try {
                Object vpmObj = SdkEnv.context.getSystemService("vivo_permission_service");
                Class vpmClass = vpmObj.getClass();
                Method getPermMethod = vpmClass.getDeclaredMethod("getAppPermission", String.class);
                Object permInfoObj = getPermMethod.invoke(vpmObj, SdkEnv.PACKAGENAME);
                Method getPermResultMethod = permInfoObj.getClass().getDeclaredMethod("getPermissionResult", int.class);
                result = (Integer) getPermResultMethod.invoke(permInfoObj, permId);
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
            return result;
        }

        /**
         * Fetches getTrustedAppList reflectively from the same service and compares each entry's
         * getPackageName() with the context's package name, stopping at the first match. Any
         * reflection failure or null element is logged and yields false.
         */
        private static Boolean checkTrustFromVPMService() {
            boolean isTrusted = false;
            try {
                Object vpmObj = SdkEnv.context.getSystemService("vivo_permission_service");
                Class vpmClass = vpmObj.getClass();
                Method getPermMethod = vpmClass.getDeclaredMethod("getTrustedAppList");
                // 判断是否在信任名单内
                List<Object> listResult = (List) getPermMethod.invoke(vpmObj);
                for (int i = 0; i < listResult.size(); i++) {
                    Method getPNMethod = listResult.get(i).getClass().getDeclaredMethod("getPackageName");
                    String trustedPackageName = (String) getPNMethod.invoke(listResult.get(i));
                    if (trustedPackageName.equals(SdkEnv.context.getPackageName())) {
                        isTrusted = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
            return isTrusted;
        }

        /**
         * Unmapped codes return UNKNOWN. A -1 mapping also returns UNKNOWN unless the code is 5,
         * which goes to checkFloat.
         */
        public static int getAuthStatus(int authCode) {
            if (authCodePermIdMap.containsKey(authCode)) {
                int permId = authCodePermIdMap.get(authCode);
                if (permId != -1) {
                    return getPermissionStatusFromVPMService(permId);
                } else if (authCode == 5) {
                    return checkFloat();
                }

            }
            return UNKNOWN;
        }

		private static int getAutoStartStatus() {
			Cursor cursor = null;
			try {

				ContentResolver contentResolver = SdkEnv.context.getContentResolver();

				Uri autostartUri = Uri.parse(URI_FORBID_BG_START_LIST);

				cursor = contentResolver.query(autostartUri, null, "pkgname=?", new String[] { SdkEnv.context.getPackageName() }, null);
				if (null != cursor) {
					// A non-null cursor decides at once: any row for the package gives 1, none
					// gives 2. A null cursor or an exception gives 3, which queryAuthStatus treats
					// as no answer.
					return (cursor.getCount() > 0) ? 1 : 2;
				}
			} catch (Exception e) {
			    LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return 3;
		}

        /**
         * Reads currentstate from the permission manager's bg_start_up_apps for the host package:
         * 1 maps to 2 and any other value to 1. No row, a null cursor or an error gives 3.
         */
        private static int getAutoStartStatusV2() {
            Cursor cursor = null;
            try {

                ContentResolver contentResolver = SdkEnv.context.getContentResolver();

                Uri autostartUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");

                cursor = contentResolver.query(autostartUri, new String[] { "currentstate" }, "pkgname=?", new String[] { SdkEnv.context.getPackageName() }, null);
                if (null == cursor || (cursor.getCount() <= 0)) {
                    return 3;
                }

                // Only the first matching row is read; column 0 is currentstate because it is the
                // only projected column.
                cursor.moveToFirst();
                int state = cursor.getInt(0);
                return (state == 1) ? 2 : 1;
            } catch (Exception e) {
			    LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                return 3;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns the named column of the last row matching pkgname. A null cursor, no rows or an
         * error gives an empty string, and the cursor is closed in finally either way.
         */
        private static String queryRawProvider(String uriString, String colName) {
            String resultString = "";
            Cursor cur = null;
            try {
                Uri uri = Uri.parse(uriString);
                cur = SdkEnv.context.getContentResolver().query(uri, null, "pkgname=?", new String[] { SdkEnv.PACKAGENAME }, null);
                if (cur == null)
                    return resultString;
                if (cur.moveToFirst()) {
                    do {
                        int idx = cur.getColumnIndex(colName);
                        // Each iteration overwrites the result, so with several rows the last one
                        // is kept.
                        resultString = cur.getString(idx);
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return resultString;
        }

        /**
         * Tries the secure provider's currentlmode first, and the permission manager's currentmode
         * only when that is empty. A parsed 0 maps to 1 and a 1 maps to 2; anything else stays 3.
         * Example: "1" yields 2.
         */
        private static int checkFloat() {
            int result = 3;
            String status = queryRawProvider(URI_FLOAT, COLOMN_CURRENTLMODE);
            if (TextUtils.isEmpty(status)) {
                status = queryRawProvider(URI_FLOAT_V2, COLOMN_CURRENTMODE);
            }

            if (TextUtils.isEmpty(status)) {
                return result;
            }

            int value = Integer.valueOf(status);
            if (value == 0) {
                result = 1;
            } else if (value == 1) {
                result = 2;
            }

            return result;
        }

        private static int checkBgStart() {
            // An empty _id means the host package has no row in the forbid list and yields 2; any
            // row yields 1.
            String status = queryRawProvider(URI_FORBID_BG_START_LIST, COLOMN_ID);
            return TextUtils.isEmpty(status) ? 2 : 1;
        }

    }

    /**
     * Empty override: this ROM does nothing for root processing.
     */
    @Override
    public void processAuthAsRoot() {

    }

    /**
     * Reached from startAuthGuide code 82. On 2.5, 2.6 and Lite it opens the add-white-list screen
     * and reports with type 2. Other versions start no activity and report type 4 with a separate
     * key.
     */
    private void openCleanLockActivity(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "openCleanLockActivity()");

        if ("2.5".equals(prefix) || "2.6".equals(prefix)|| isLite30) {
            // 跳转白名单管理页
            Intent i = new Intent();
            i.setClassName(SECURE_PACKAGE_NAME, ADD_WHITE_LIST_ACTIVITY_NAME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context.startActivity(i);

            SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_clean_clock");
        }else {
            SdkEnv.uiProxy.onUIJump(4, authCode, "letv_vivo_oppo_miui_clean_lock_v1");
        }
    }


    @Override
    public String getName() {
        return romName;
    }

    @Override
    public String getVersion() {
        return romVersion;
    }


    @Override
    public int getReportHitCode() {
        // Static, so it reflects the latest isAdapted call across all instances. It stays 0 until
        // a supported prefix has been seen.
        return reportHitcode;
    }

    @Override
    public Boolean autoOpenAuth() {
        return false;
    }

    @Override
    public boolean isAuthCodeRequestSupported(int authCode) {
		// On 4.0 every code may be requested; on other versions only 66 and 71. Example: code 5 on
		// 3.2 gives false.
		boolean ret = ("4.0".equals(prefix) || (authCode == 66) || (authCode == 71));
        return ret ;
    }
}
