/*
 * Adapts a permission-guidance flow to one family of Android ROMs, whose version comes from the
 * ROM version string. isAdapted parses that string into the static mCurrentVer and reportHitcode.
 * init then builds the nested AuthQueryUtil tables from those values and seeds stored statuses in
 * AuthGuidePref, so isAdapted must run before init for the version-specific entries to apply.
 * After that, for an integer auth code, isActivityJumpSupported checks that a matching settings
 * screen resolves, startAuthGuide launches it and hands a tip key to SdkEnv.uiProxy, getAuthDetail
 * returns a tip key alone, and queryAuthStatus reads and persists the current status.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMUIRom extends Rom {

    /**
     * Component names of screens in the system manager and settings packages; the launch helpers
     * and isActivityJumpSupported each pick one of these per auth code and detected version.
     */
    private static final String SYSTEM_MANAGER_PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String BOOT_START_ACTIVITY_NAME = "com.huawei.systemmanager.optimize.bootstart.BootStartActivity";
    private static final String PROTECT_ACTIVITY_NAME = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    private static final String ADD_VIEW_MONITOR_ACTIVITY_NAME = "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity";
    private static final String STARTUP_APP_CONTROL_ACTIVITY_NAME = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";
    private static final String STARTUP_NORMAL_APP_LIST_ACTIVITY_NAME = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
    private static final String MANAGER_MAINSCREEN_ACTIVITY_NAME = "com.huawei.systemmanager.mainscreen.MainScreenActivity";
    private static final String PERMISSION_MANAGER_ACTIVITY_NAME = "com.huawei.permissionmanager.ui.MainActivity";
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    private static final String INSTALLED_APP_DETAILS_ACTIVITY_NAME = "com.android.settings.applications.InstalledAppDetails";

    /**
     * Modes as returned by getOps; queryShortCutPermission maps the allowed and disabled values to
     * statuses 1 and 2, and anything else, including the -1 failure value, to 3.
     */
    private static final int SHORTCUT_MODE_UNKOWN = -1;
    private static final int SHORTCUT_MODE_ALLOWED = 1;
    private static final int SHORTCUT_MODE_DISABLED = 2;
    /**
     * Permission argument passed to getOps when querying the shortcut setting.
     */
    private static final int PERMISSION_EDIT_SHORTCUT = 0x1000000;
    /**
     * App-op code handed to PermissionUtils.checkOp when reading the floating-window state for
     * auth code 5.
     */
    private static final int FLOAT_WINDOW_OP_CODE = 24;

    /**
     * Version tags are only ever compared for equality, so their numeric values carry no order;
     * mCurrentVer stays 0 until isAdapted matches a version, and 0 fails every equality test
     * against these tags.
     */
    private static final int EMUI_VERSION_3 = 3;  //Emui Rom版本：3.x
    private static final int EMUI_VERSION_4 = 1;  //Emui Rom版本：4.x
    private static final int EMUI_VERSION_5 = 2;  //Emui Rom版本：5.x
    private static final int EMUI_VERSION_8 = 4;  //Emui Rom版本：8.x
    private static final int EMUI_VERSION_9 = 5;  //Emui Rom版本：9.x

    /**
     * Static, so the version detected by the last isAdapted call is shared with AuthQueryUtil.init
     * and with every instance.
     */
    private static int mCurrentVer = 0;  //当前Emui Rom版本
    /**
     * Starts true and is only ever set to false, so after one unmatched version string later calls
     * on the same instance keep returning false.
     */
    private boolean isAdapted = true;
    private String romVersion;
    private String romName;
    /**
     * Set together with mCurrentVer; besides being reported by getReportHitCode, it selects which
     * DefaultStatusEntity entries AuthQueryUtil.init applies, by matching getRomId.
     */
    private static int reportHitcode = 0;  //上报的命中码

    /**
     * Rebuilds the AuthQueryUtil tables and reconciles stored statuses with them: codes marked -1
     * are stored as status 6 unconditionally, and other codes whose stored status is 0 become 3,
     * while any other stored status is kept. For example, under EMUI_VERSION_8 code 12 maps to -1
     * and is stored as 6; code 11 with stored 0 becomes 3, and with stored 5 stays 5.
     */
    @Override
    public void init(final List<DefaultStatusEntity> statusEntityList) {
        AuthQueryUtil.init(statusEntityList);

        // Iterates the permission table, not the default-status table, so codes present only in
        // defaultAuthStatusMap are left untouched here.
        final Set<Map.Entry<Integer, Integer>> entrySet = AuthQueryUtil.authCodePermItemMap.entrySet();
        Iterator<Map.Entry<Integer, Integer>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> item = iterator.next();
            if (item.getValue() == -1) { //设置为不需要开启的项目
                int authCode = item.getKey();
                AuthGuidePref.setAuthStatus(authCode, 6);
            } else {
                int outStatus = AuthGuidePref.getAuthStatus(item.getKey());
                if (outStatus == 0) { //设置为未开启的项目
                    AuthGuidePref.setAuthStatus(item.getKey(), 3);
                }
            }
        }
    }

    /**
     * Reads name and version from RomUtils and classifies the version by its first three
     * characters, setting mCurrentVer and reportHitcode. The 4.x range is tested by string
     * comparison: "4.1.1" gives "4.1", which lies between "4.0" and "5.0" and yields
     * EMUI_VERSION_4 with code 201. "10.0" gives "10.", which sorts before "4.0" and equals no
     * listed value, so the ROM is reported unadapted. A null, empty or under-three-character
     * version is unadapted too.
     */
    @Override
    public boolean isAdapted() {
        Pair<String, String> pair = RomUtils.getRomNameVersionPair();
        romName = pair.first;
        romVersion = pair.second;

        try {
            // The length check keeps substring(0, 3) from throwing
            // StringIndexOutOfBoundsException; TextUtils.isEmpty also covers a null version.
            if (TextUtils.isEmpty(romVersion) || romVersion.length() < 3) {
                isAdapted = false;
            } else {
                final String subRomVersion = romVersion.substring(0, 3);
                if ("4.0".compareTo(subRomVersion) <= 0 && "5.0".compareTo(subRomVersion) > 0) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version >= 4.0");
                    mCurrentVer = EMUI_VERSION_4;
                    reportHitcode = 201;
                } else if (subRomVersion.equals("5.0")) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version == 5.0");
                    mCurrentVer = EMUI_VERSION_5;
                    reportHitcode = 202;
                } else if (subRomVersion.equals("5.1")) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version == 5.1");
                    mCurrentVer = EMUI_VERSION_5;
                    reportHitcode = 204;
                } else if (subRomVersion.equals("8.0")) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version == 8.0");
                    mCurrentVer = EMUI_VERSION_8;
                    reportHitcode = 205;
                } else if (subRomVersion.equals("8.1")) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version == 8.1");
                    mCurrentVer = EMUI_VERSION_8;
                    reportHitcode = 206;
                } else if (subRomVersion.equals("9.0")) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version == 9.0");
                    mCurrentVer = EMUI_VERSION_9;
                    reportHitcode = 207;
                } else if ("3.1".compareTo(subRomVersion) == 0) {
                    LogUtils.logDebug(SdkEnv.TAG, "EMUI Rom version 3.1");
                    mCurrentVer = EMUI_VERSION_3;
                    reportHitcode = 203;
                } else {
                    isAdapted = false;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            isAdapted = false;
        }
        return isAdapted;
    }

    //打开华为手机的保护应用页面 - EMUI 8.0及EMUI 9.0没有这个开关
    private void  openBackgroundProtectActivity(int status) {
        LogUtils.logDebug(SdkEnv.TAG, "openBackgroundProtectActivity()");
        Intent i = new Intent();
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PROTECT_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);

        // The tip key is chosen after the launch; versions other than 3, 4 and 5 leave it empty,
        // and the empty key is still passed to onUIJump.
        String activityTip = "";
        if(mCurrentVer == EMUI_VERSION_5) {
            activityTip = "authguide_float_tip_huawei_protect_app_v5";
        }else if(mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_3 ){
            activityTip = "authguide_float_tip_huawei_protect_app_v4";
        }
        // onUIJump receives 2, the auth code as status, and the tip key, the same pattern every
        // activity-launching helper here follows.
        SdkEnv.uiProxy.onUIJump(2, status, activityTip);
    }

    //打开华为手机的应用详情页面
    private void openAllowNotification(int status, String activityTip) {
        LogUtils.logDebug(SdkEnv.TAG, "openAllowNotification()");
        // Opens the standard application-details settings screen for SdkEnv.PACKAGENAME;
        // startAuthGuide reuses it for notification, storage, shortcut and generic permission
        // codes, varying only the tip key.
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI names which app's details page the settings action opens.
        Uri uri = Uri.fromParts("package", SdkEnv.PACKAGENAME, null);
        i.setData(uri);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, activityTip);
    }

    //打开华为手机的权限管理页面
    private void openNormalAuthSetting(int status, String activityTip) {
        LogUtils.logDebug(SdkEnv.TAG, "openNormalAuthSetting()");
        Intent i = new Intent();
        // The permission manager screen lives in the system manager package; startAuthGuide uses
        // it only for generic permission codes on EMUI_VERSION_3.
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PERMISSION_MANAGER_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);

        SdkEnv.uiProxy.onUIJump(2, status, activityTip);
    }

    /**
     * Maps the reflected shortcut mode to a status: 1 for allowed, 2 for disabled, and 3 for an
     * unknown mode, a failed query or any exception. queryAuthStatus treats 3 as no answer and
     * falls back to the stored status.
     */
    public int queryShortCutPermission() {
        try {
            int mode = getOps(PERMISSION_EDIT_SHORTCUT);
            if (SHORTCUT_MODE_ALLOWED == mode) {
                return 1;
            } else if (SHORTCUT_MODE_DISABLED == mode) {
                return 2;
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return 3;
    }

    /**
     * Calls the static method holdForGetPermissionSelection on a system class by reflection,
     * passing the permission, this app's uid, the current process id and a null string. Returns
     * the Integer result, or -1 when the class or method is absent, the call throws, or the result
     * is not an Integer.
     */
    public int getOps(int perm) {
        try {
            Class<?> clz = Class.forName("com.huawei.hsm.permission.StubController");
            Method method = clz.getDeclaredMethod(
                    "holdForGetPermissionSelection",
                    int.class, int.class, int.class, String.class);
            // The null receiver means a static method is invoked; a non-static one would throw
            // NullPointerException, which the catch turns into -1.
            Object rs = method.invoke(null, perm,
                    PermissionUtils.getUid(SdkEnv.context.getApplicationContext()), android.os.Process.myPid(),
                    null);
            if (rs != null && rs instanceof Integer) {
                return ((Integer) rs).intValue();
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return -1;
    }

    /**
     * Launches the settings screen for authCode according to mCurrentVer and returns whether the
     * guide counts as started. Any exception, such as the target activity being absent, is caught
     * and yields false. Codes reaching the default case start only when authCodePermItemMap lists
     * them with a value other than -1; for example code 2 on EMUI_VERSION_3 opens the permission
     * manager with the v3 tip, while code 8, marked -1, returns false.
     */
    @Override
    public boolean startAuthGuide(int authCode) {

        boolean hasStarted = false;
        LogUtils.logDebug(SdkEnv.TAG, "EMUIRom.startAuthGuide()");

        try {
            switch (authCode) {

                //白名单自启动
                case 11: {
                    // Four autostart screens are used; EMUI_VERSION_4, EMUI_VERSION_5 and any
                    // unmatched version share the startup app list.
                    if (mCurrentVer == EMUI_VERSION_3) {
                        openAutoStartActivityV3(authCode);
                    } else if (mCurrentVer == EMUI_VERSION_8) {
                        openAutoStartActivityV8(authCode);
                    } else if(mCurrentVer == EMUI_VERSION_9) {
                        openAutoStartActivityV9(authCode);
                    } else {
                        openAutoStartActivityV4V5(authCode, "authguide_float_tip_huawei_autostart");
                    }
                    hasStarted = true;
                    break;
                }

                //悬浮窗健
                case 5: {
                    // On EMUI_VERSION_9 the floating-window guide opens the permission manager
                    // screen instead of the add-view monitor screen, with the v9 tip.
                    if(mCurrentVer == EMUI_VERSION_9) {
                        openFloatWindowActivityV9(authCode);
                    } else {
                        openFloatWindowActivity(authCode);
                    }
                    hasStarted = true;
                    break;
                }

                case 83: {
                    if (mCurrentVer == EMUI_VERSION_5) {
                        openAutoStartActivityV4V5(authCode, "authguide_float_tip_huawei_secondary_launch");
                    }
                    hasStarted = true;
                    break;
                }

                case 82: {
                    // Code 82 launches no activity; openCleanLockActivity only shows a
                    // version-specific tip through uiProxy.
                    openCleanLockActivity(authCode);
                    hasStarted = true;
                    break;
                }
                case 43:
                case 44: {
                    // Codes 43 and 44 share one app-details screen and tip, which matches
                    // queryAuthStatus storing one result under both codes.
                    openAllowNotification(authCode, "authguide_float_tip_huawei_read_and_write_sdcard_auth");
                    hasStarted = true;
                    break;
                }
                case 28: {

                    // hasStarted stays false when mCurrentVer matches none of the five tags, such
                    // as 0 before isAdapted has matched.
                    if (mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8) {
                        openAllowNotification(authCode, "authguide_float_tip_huawei_allow_notification_V4_V5");
                        hasStarted = true;
                    } else if (mCurrentVer == EMUI_VERSION_3) {
                        openAllowNotification(authCode, "authguide_float_tip_huawei_allow_notification_V3");
                        hasStarted = true;
                    } else if (mCurrentVer == EMUI_VERSION_9) {
                        openAllowNotification(authCode, "authguide_float_tip_huawei_allow_notification_V9");
                        hasStarted = true;
                    }
                    break;
                }
                case 12: {
                    // Code 12 is skipped on EMUI_VERSION_8 and EMUI_VERSION_9, where init also
                    // marks it -1, so the method returns false there.
                    if ((mCurrentVer != EMUI_VERSION_8) &&  (mCurrentVer != EMUI_VERSION_9)) {
                        openBackgroundProtectActivity(authCode);
                        hasStarted = true;
                    }
                    break;
                }
                case 24: {
                    // Codes 24 and 27 are delegated to Rom.startGuideSpecialAuth, whose boolean
                    // becomes the result directly.
                    hasStarted = super.startGuideSpecialAuth(authCode, "authguide_float_tip_huawei_usage_operation1");
                    break;
                }

                case 27: {
                    hasStarted = super.startGuideSpecialAuth(authCode, "authguide_float_tip_huawei_notification");
                    break;
                }

                case 26: {
                    // Code 26 always goes to the app-details screen; only the tip key changes on
                    // EMUI_VERSION_9.
                    if (mCurrentVer == EMUI_VERSION_9) {
                        openAllowNotification(authCode, "authguide_float_tip_huawei_short_cut_v9"); //弹出提示框即可
                    } else {
                        openAllowNotification(authCode, "authguide_float_tip_huawei_normal_auth_v4_v5_v8");
                    }
                    hasStarted = true;
                    break;
                }

                case 7: {
                    // Code 7 opens the app-details screen with the shared v4/v5/v8 tip regardless
                    // of mCurrentVer.
                    openAllowNotification(authCode, "authguide_float_tip_huawei_normal_auth_v4_v5_v8");
                    hasStarted = true;
                    break;
                }

                default: {  //其他权限
                    // containsKey is tested first, so get never returns null here and the
                    // comparison with -1 cannot unbox a null.
                    if (AuthQueryUtil.authCodePermItemMap.containsKey(authCode)
                            && (AuthQueryUtil.authCodePermItemMap.get(authCode) != -1)) {
                        if (mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8) {   //v4, v5, v8
                            openAllowNotification(authCode, "authguide_float_tip_huawei_normal_auth_v4_v5_v8");
                        } else if (mCurrentVer == EMUI_VERSION_3) { //v3
                            openNormalAuthSetting(authCode, "authguide_float_tip_huawei_normal_auth_v3");
                        } else if (mCurrentVer == EMUI_VERSION_9) { //v9
                            openAllowNotification(authCode, "authguide_float_tip_huawei_normal_auth_v9");
                        }
                        hasStarted = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            hasStarted = false;
        }

        return hasStarted;
    }

    /**
     * Returns a tip key chosen from authCode and mCurrentVer without launching a screen, or ""
     * when no key applies, such as code 12 on EMUI_VERSION_8 or code 83 outside EMUI_VERSION_5.
     * Unlike startAuthGuide, the default branch does not consult authCodePermItemMap, so any code
     * not handled explicitly still gets the version's generic permission tip.
     */
    @Override
    public String getAuthDetail(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "EMUIRom.getAuthDetail()");

        String activityTip = "";

        try {
            switch (authCode) {
                case 11: {
                    if (mCurrentVer == EMUI_VERSION_3) {
                        activityTip = "authguide_float_tip_huawei_autostart";
                    } else if (mCurrentVer == EMUI_VERSION_8) {
                        activityTip = "authguide_float_tip_huawei_autostart_v8";
                    } else if (mCurrentVer == EMUI_VERSION_9) {
                        activityTip = "authguide_float_tip_huawei_autostart_v9";
                    } else {
                        activityTip = "authguide_float_tip_huawei_autostart";
                    }
                    break;
                }
                case 12: {
                    // For versions 3, 4 and 5 the key matches the one
                    // openBackgroundProtectActivity shows; every other version, including 8 and 9,
                    // returns "".
                    if ((mCurrentVer != EMUI_VERSION_8) &&  (mCurrentVer != EMUI_VERSION_9)) {
                        if(mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_3 ) {
                            activityTip = "authguide_float_tip_huawei_protect_app_v4";
                        } else if(mCurrentVer == EMUI_VERSION_5) {
                            activityTip = "authguide_float_tip_huawei_protect_app_v5";
                        }
                    }
                    break;
                }
                case 27: {
                    activityTip = "authguide_float_tip_huawei_notification";
                    break;
                }
                case 5: {
                    if(mCurrentVer == EMUI_VERSION_9) {
                        activityTip = "authguide_float_tip_huawei_float_windows_v9";
                    } else {
                        activityTip = "authguide_float_tip_huawei_float_windows";
                    }
                    break;
                }
                case 24: {
                    activityTip = "authguide_float_tip_huawei_usage_operation1";
                    break;
                }
                case 26: {
                    if(mCurrentVer == EMUI_VERSION_9) {
                        activityTip = "authguide_float_tip_huawei_short_cut_v9"; //弹出提示框即可
                    } else {
                        activityTip = "authguide_float_tip_huawei_normal_auth_v4_v5_v8";
                    }
                    break;
                }

                case 7: {
                    activityTip = "authguide_float_tip_huawei_normal_auth_v4_v5_v8";
                    break;
                }

                case 28: {
                    if (mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8) {
                        activityTip = "authguide_float_tip_huawei_allow_notification_V4_V5";
                    } else if (mCurrentVer == EMUI_VERSION_3) {
                        activityTip = "authguide_float_tip_huawei_allow_notification_V3";
                    } else if (mCurrentVer == EMUI_VERSION_9) {
                        activityTip = "authguide_float_tip_huawei_allow_notification_V9";
                    }
                    break;
                }

                case 83: {
                    if (mCurrentVer == EMUI_VERSION_5) {
                        activityTip = "authguide_float_tip_huawei_secondary_launch";
                    }
                    break;
                }
                case 43:
                case 44: {
                    openAllowNotification(authCode, "authguide_float_tip_huawei_read_and_write_sdcard_auth");
                    break;
                }
                default: {
                    //v3
                    if (mCurrentVer == EMUI_VERSION_3) {
                        // Code 82 also lands in this branch, so here it gets the generic
                        // permission tip rather than the clean-lock key that startAuthGuide uses.
                        activityTip = "authguide_float_tip_huawei_normal_auth_v3";
                    } else if (mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8) {
                        activityTip = "authguide_float_tip_huawei_normal_auth_v4_v5_v8";
                    } else if (mCurrentVer == EMUI_VERSION_9) {
                        activityTip = "authguide_float_tip_huawei_normal_auth_v9";
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the key chosen so far, or "", is returned.
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return activityTip;
    }

    /**
     * Decides whether a guide screen can be opened for authCode. Codes absent from
     * authCodePermItemMap are unsupported; otherwise an explicit component is chosen per code and
     * version and checked with PackageManager.resolveActivity. Codes 24 and 27 defer to the base
     * class, and 82 is always supported because it needs no activity. If no branch sets a
     * component the answer is false; code 8, marked -1, reaches no branch and so returns false.
     */
    @Override
    public boolean isActivityJumpSupported(int authCode) {
        try {
            if (AuthQueryUtil.authCodePermItemMap.containsKey(authCode)) {
                PackageManager pm = SdkEnv.context.getPackageManager();
                Intent i = new Intent();

                if (authCode == 11) {

                    if (mCurrentVer == EMUI_VERSION_3) {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, BOOT_START_ACTIVITY_NAME);
                    } else if (mCurrentVer == EMUI_VERSION_8) {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, STARTUP_APP_CONTROL_ACTIVITY_NAME);
                    } else if (mCurrentVer == EMUI_VERSION_9) {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, MANAGER_MAINSCREEN_ACTIVITY_NAME);
                    } else {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, STARTUP_NORMAL_APP_LIST_ACTIVITY_NAME);
                    }

                } else if (authCode == 83) {
                    if (mCurrentVer != EMUI_VERSION_5) {
                        return false;
                    }

                    i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, STARTUP_NORMAL_APP_LIST_ACTIVITY_NAME);

                } else if (authCode == 5) {
                    if (mCurrentVer == EMUI_VERSION_9) {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PERMISSION_MANAGER_ACTIVITY_NAME);
                    } else {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, ADD_VIEW_MONITOR_ACTIVITY_NAME);
                    }

                } else if (authCode == 12) {
                    if (mCurrentVer == EMUI_VERSION_8 || mCurrentVer == EMUI_VERSION_9) {
                        return false;
                    }

                    i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PROTECT_ACTIVITY_NAME);

                } else if (authCode == 24) {
                    return super.usageAccessJumpSupported();

                } else if (authCode == 27) {
                    return super.noticationListenerJumpSupported();

                } else if (authCode == 28) {
                    if (mCurrentVer == EMUI_VERSION_3 || mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8 || mCurrentVer == EMUI_VERSION_9) {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    }
                } else if (authCode == 82) {
                    return true;
                } else if (AuthQueryUtil.authCodePermItemMap.containsKey(authCode)
                        && AuthQueryUtil.authCodePermItemMap.get(authCode) != -1
                        && AuthGuidePref.getAuthStatus(authCode) != 6) {
                    if (mCurrentVer == EMUI_VERSION_4 || mCurrentVer == EMUI_VERSION_5 || mCurrentVer == EMUI_VERSION_8 || mCurrentVer == EMUI_VERSION_9) {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    } else if (mCurrentVer == EMUI_VERSION_3) {
                        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PERMISSION_MANAGER_ACTIVITY_NAME);
                    }
                }

                // An intent with no component is reported unsupported instead of being passed to
                // resolveActivity.
                if (i.getComponent() == null) {
                    return false;
                }
                // A null result from resolveActivity means no activity on this device matches the
                // chosen component.
                return (pm.resolveActivity(i, 0) != null);
            }
        } catch (Exception e) {
            // Errors are logged only when SdkEnv.DEBUG is set, and always produce false.
            if (SdkEnv.DEBUG) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
            return false;
        }
        return false;
    }

    /**
     * Opens the add-view monitor screen of the system manager for the floating-window guide on
     * versions other than EMUI_VERSION_9.
     */
    private void openFloatWindowActivity(int status) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, ADD_VIEW_MONITOR_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, "authguide_float_tip_huawei_float_windows");
    }

    /**
     * EMUI_VERSION_9 counterpart of openFloatWindowActivity; its component must match the one
     * isActivityJumpSupported resolves for code 5, so the two should change together.
     */
    private void openFloatWindowActivityV9(int status) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, PERMISSION_MANAGER_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, "authguide_float_tip_huawei_float_windows_v9");
    }

    /**
     * Opens the startup app list; the caller supplies the tip because this screen serves both
     * autostart (code 11) and secondary launch (code 83).
     */
    private void openAutoStartActivityV4V5(int status, String activityTip) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, STARTUP_NORMAL_APP_LIST_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, activityTip);
    }

    /**
     * This and the next two helpers open the autostart screen for EMUI_VERSION_8, EMUI_VERSION_9
     * and EMUI_VERSION_3; each component mirrors the one isActivityJumpSupported checks for code
     * 11 under the same version.
     */
    private void openAutoStartActivityV8(int status) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, STARTUP_APP_CONTROL_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, "authguide_float_tip_huawei_autostart_v8");
    }

    private void openAutoStartActivityV9(int status) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, MANAGER_MAINSCREEN_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, "authguide_float_tip_huawei_autostart_v9");
    }

    private void openAutoStartActivityV3(int status) {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SYSTEM_MANAGER_PACKAGE_NAME, BOOT_START_ACTIVITY_NAME);

        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, status, "authguide_float_tip_huawei_autostart");
    }

    /**
     * Starts no activity; passes 4 as the first onUIJump argument instead of the 2 used after
     * launches, with a key chosen by version: EMUI_VERSION_3 and EMUI_VERSION_4 get the v2 key,
     * and every other value, including 0, gets the v1 key.
     */
    private void openCleanLockActivity(int authCode) {
        if(mCurrentVer == EMUI_VERSION_3 || mCurrentVer == EMUI_VERSION_4) {
            SdkEnv.uiProxy.onUIJump(4, authCode, "huawei_clean_lock_v2");
        } else {
            SdkEnv.uiProxy.onUIJump(4, authCode, "huawei_clean_lock_v1");
        }
    }

    /**
     * Always reports false: no permission is opened automatically for this ROM.
     */
    @Override
    public Boolean autoOpenAuth() {
        return false;
    }

    /// /////////////////////////////////////////////////////////////
    /// //// update data -- begin
    /// /////////////////////////////////////////////////////////////
    static class AuthQueryUtil {
        /**
         * Both maps are null until init runs, so every reader, including checkDefaultAuthStatus
         * and queryAuthStatus, needs init to have been called first.
         */
        public static Map<Integer, Integer> authCodePermItemMap;
        public static Map<Integer, Integer> defaultAuthStatusMap;

        public static void init(final List<DefaultStatusEntity> statusEntityList) {

            // Fresh maps on each call drop entries from a previous init, so version-dependent
            // defaults such as those for codes 26, 7 and 83 do not linger after a re-run.
            authCodePermItemMap = new HashMap<Integer, Integer>();
            defaultAuthStatusMap = new HashMap<Integer, Integer>();

            authCodePermItemMap.put(1, 1);
            authCodePermItemMap.put(2, 1);
            authCodePermItemMap.put(3, 1);
            authCodePermItemMap.put(4, 1);
            authCodePermItemMap.put(5, 1);   //悬浮窗
            authCodePermItemMap.put(6, 1);
            authCodePermItemMap.put(8, -1);
            authCodePermItemMap.put(9, 1);
            authCodePermItemMap.put(10, -1);

            authCodePermItemMap.put(11, 1); //自启动

            // Reads the static mCurrentVer set by isAdapted; before detection it is 0 and code 12
            // is marked 1.
            if (mCurrentVer == EMUI_VERSION_8 || mCurrentVer == EMUI_VERSION_9) { //v8和9没有保护应用
                authCodePermItemMap.put(12, -1); //保护应用
            } else {
                authCodePermItemMap.put(12, 1); //保护应用
            }

            authCodePermItemMap.put(13, 1);
            authCodePermItemMap.put(14, 1);
            authCodePermItemMap.put(15, -1);
            authCodePermItemMap.put(16, 1);
            authCodePermItemMap.put(17, 1);
            authCodePermItemMap.put(18, -1);
            authCodePermItemMap.put(19, 1);
            authCodePermItemMap.put(20, 1);
            authCodePermItemMap.put(21, 1);
            authCodePermItemMap.put(22, 1);
            authCodePermItemMap.put(23, -1);

            authCodePermItemMap.put(24, 1); //数据统计
            authCodePermItemMap.put(25, -1);
            authCodePermItemMap.put(27, 1); //通知栏监听
            authCodePermItemMap.put(28, 1); //允许通知

            authCodePermItemMap.put(43, 1);
            authCodePermItemMap.put(44, 1);

            // Codes 26 and 7 vary by version: both are enabled with defaults 5 and 4 on versions 5
            // and 8; only 26 is enabled on versions 9 and 4, with 7 marked -1; and both are -1
            // otherwise, including EMUI_VERSION_3 and an undetected 0, where neither gets a
            // default entry.
            if ((mCurrentVer == EMUI_VERSION_5) || (mCurrentVer == EMUI_VERSION_8)) {
                authCodePermItemMap.put(26, 1);
                authCodePermItemMap.put(7, 1);
                defaultAuthStatusMap.put(26, 5);
                defaultAuthStatusMap.put(7, 4);
            } else if( mCurrentVer == EMUI_VERSION_9 || mCurrentVer == EMUI_VERSION_4) {
                authCodePermItemMap.put(26, 1);
                defaultAuthStatusMap.put(26, 5);
                authCodePermItemMap.put(7, -1);
            } else {
                authCodePermItemMap.put(26, -1);
                authCodePermItemMap.put(7, -1);
            }

            // Code 82 is listed on every version, matching startAuthGuide and
            // isActivityJumpSupported, which handle it without version checks.
            authCodePermItemMap.put(82, 1);  //清理加锁

            //二次启动
            if (mCurrentVer == EMUI_VERSION_5) {
                authCodePermItemMap.put(83, 1);
                defaultAuthStatusMap.put(83, 5);
            } else {
                authCodePermItemMap.put(83, -1);
            }

            //默认值设置
            defaultAuthStatusMap.put(1, 8);
            defaultAuthStatusMap.put(2, 8);
            defaultAuthStatusMap.put(3, 8);
            defaultAuthStatusMap.put(4, 8);
            defaultAuthStatusMap.put(5, 5); //悬浮窗
            defaultAuthStatusMap.put(6, 4);
            defaultAuthStatusMap.put(9, 8);
            defaultAuthStatusMap.put(11, 5);  //自启动
            // Code 12 keeps default 5 even on versions where the permission table marks it -1.
            defaultAuthStatusMap.put(12, 5); //保护应用

            defaultAuthStatusMap.put(13, 8);
            defaultAuthStatusMap.put(14, 8);
            defaultAuthStatusMap.put(16, 8);
            defaultAuthStatusMap.put(17, 8);
            defaultAuthStatusMap.put(19, 8);
            defaultAuthStatusMap.put(20, 8);
            defaultAuthStatusMap.put(21, 8);
            defaultAuthStatusMap.put(22, 8);
            defaultAuthStatusMap.put(28, 4); //允许通知
            defaultAuthStatusMap.put(82, 5);

            // Overrides are applied after the built-in defaults so they win. Only entities whose
            // getRomId equals reportHitcode count, and when several match, the later one wins for
            // shared codes. For example, with reportHitcode 205, an entity for ROM id 205 mapping
            // 11 to 8 replaces the default 5 for code 11. Overrides may also add codes the
            // built-in table lacks.
            if (statusEntityList != null) {  //按下发的配置覆盖默认值
                for (DefaultStatusEntity statusEntity : statusEntityList) {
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
    }
    /// /////////////////////////////////////////////////////////////
    /// //// update data -- end
    /// /////////////////////////////////////////////////////////////

    @Override
    public boolean checkDefaultAuthStatus(int authCode) {
        // True when init or a matching override gave authCode a default status.
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode);
    }

    /**
     * Returns the configured default, or 3 when authCode has none; code 15, which appears only in
     * the permission table, gets 3 unless an override adds it.
     */
    @Override
    public int getDefaultAuthStatus(int authCode) {
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode)
                ? AuthQueryUtil.defaultAuthStatusMap.get(authCode)
                : 3;
    }
    /**
     * Starts from the stored status and, where a live check applies, replaces it and persists it
     * via updateAuthStatusAndUpdateRelatedParams. On SDK 23 and up, any code with a non-empty
     * entry in Rom.codePermMap is answered by the base class first. For codes 5, 28 and 26, a live
     * result of 3 is not stored and the stored status is returned instead; codes without a live
     * check return the stored status unchanged.
     */
    @Override
    public int queryAuthStatus(int authCode) {
        int outStatus = AuthGuidePref.getAuthStatus(authCode);
        if (Build.VERSION.SDK_INT >= 23) {  //根据Android SDK实现
            String permString = Rom.codePermMap.get(authCode);
            if (!TextUtils.isEmpty(permString)) {
                outStatus = super.querySpecialAuthStatus(authCode);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, outStatus);
                return outStatus;
            }
        }

        // Codes 43 and 44 share one settings page, so one query stores the same result under both
        // codes.
        if (authCode == 44 || authCode == 43) {
            outStatus = super.querySpecialAuthStatus(authCode);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(43, outStatus);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(44, outStatus); //同一个页面

        } else if (authCode == 24
                || authCode == 27) {
            outStatus = super.querySpecialAuthStatus(authCode);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, outStatus);

        } else if (authCode == 5) {
            // FLOAT_WINDOW_OP_CODE is handed to PermissionUtils.checkOp; code 5 is answered from
            // it unless the result is 3.
            int checkedStatus = PermissionUtils.checkOp(SdkEnv.context, FLOAT_WINDOW_OP_CODE);
            if (checkedStatus != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, checkedStatus);
                return checkedStatus;
            }
        } else if (authCode == 28) {
            int checkedStatus = super.querySpecialAuthStatus(authCode);
            if (checkedStatus != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, checkedStatus);
                return checkedStatus;
            }
        } else if (authCode == 26) {
            // The reflective shortcut query runs only when init enabled code 26 for this version,
            // so on EMUI_VERSION_3 the stored value is returned unless the SDK branch above
            // already answered.
            if (AuthQueryUtil.authCodePermItemMap.containsKey(authCode)
                    && AuthQueryUtil.authCodePermItemMap.get(authCode) != -1) {
                int checkedStatus = queryShortCutPermission();
                if (checkedStatus != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, checkedStatus);
                    return checkedStatus;
                }
            }
        }
        return outStatus;
    }

    /**
     * Every auth code is accepted for requests on this ROM.
     */
    @Override
    public boolean isAuthCodeRequestSupported(int authCode) {
        return true;
    }

    /**
     * No root-based processing is done for this ROM.
     */
    @Override
    public void processAuthAsRoot() {
    }


    /**
     * romName and romVersion are set only by isAdapted, so getName and getVersion return null
     * before it runs.
     */
    @Override
    public String getName() {
        return romName;
    }

    @Override
    public String getVersion() {
        return romVersion;
    }

    /**
     * Static value shared across instances; it stays 0 until isAdapted matches a version.
     */
    @Override
    public int getReportHitCode() {
        return reportHitcode;
    }
}
