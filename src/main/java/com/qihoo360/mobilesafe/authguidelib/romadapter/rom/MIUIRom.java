/*
 * Adapts a permission-guidance flow to MIUI-based devices. It detects which MIUI release is
 * running, finds which settings screens exist, reports a status for each numeric auth code and
 * opens the screen where the user can grant it. isAdapted must run first: it fills the static
 * romVersion and reportHitcode that AuthQueryUtil.init reads when building its tables, and it
 * resolves the activity names that the jump and guide methods use later. Status queries go through
 * reflective AppOpsManager.checkOp calls, superclass helpers or the cached value in AuthGuidePref,
 * and fresh answers are written back through AuthGuidePrefWrapper. processAuthAsRoot is a one-time
 * path that edits system content providers through the root proxy's "content" command.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 小米
 */
public class MIUIRom extends Rom {

    private static final String TAG = SdkEnv.TAG;

    /**
     * Provider URIs passed to the shell "content" command in the root routines. MIUI_PERMMGR_URL
     * gets the package name appended for the update but is queried without it.
     */
    private static final String MIUI_PERMMGR_URL = "content://com.lbe.security.miui.permmgr/active/";
    private static final String WHITELIST_URL = "content://com.lbe.security.miui.permmgr/update/wakepath/whitelist";
    private static final String USERTABLE_URL = "content://com.miui.powerkeeper.configure/userTable";
    private static final String GLOBAL_FEATURE_TABLE_URL = "content://com.miui.powerkeeper.configure/GlobalFeatureTable";

    /**
     * These hold the same strings as SECURITY_CENTER_PACKAGE_NAME and POWER_KEEPER_PACKAGE_NAME
     * below, and the intents built in this class use this pair.
     */
    private static final String NORMAL_AUTH_PACKAGE_NAME = "com.miui.securitycenter";
    private static final String BACKGROUND_AUTH_PACKAGE_NAME = "com.miui.powerkeeper";

    private static final String NOTIFICATION_FILTER_ACTIVITY_NAME = "com.android.settings.Settings$NotificationFilterActivity";
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    /**
     * 与后台限制相关的
     */
    private static final String HIDDEN_APPS_CONFIG_ACTIVITY_NAME = "com.miui.powerkeeper.ui.HiddenAppsConfigActivity";

    /**
     * Three candidate background-restriction screens. isAdapted tries them on version "5" in the
     * order hidden container, apps container, then HIDDEN_APPS_CONFIG_ACTIVITY_NAME, and the one
     * found decides the extras and tip used for code 12.
     */
    private static final String APPSCONTAINER_HIDDENAPPS_CONFIG_ACTIVITY = "com.miui.powerkeeper.ui.appscontainer.HiddenAppsConfigActivity";
    private static final String APPSCONTAINER_APPSCONTAINER_MANAGEMENT_ACTIVITY = "com.miui.powerkeeper.ui.appscontainer.AppsContainerManagementActivity";
    private static final String APPSCONTAINER_HIDDENAPPSCONTAINER_MANAGEMENT_ACTIVITY = "com.miui.powerkeeper.ui.appscontainer.HiddenAppsContainerManagementActivity";

    /**
     * 与自启动权限相关的
     */
    private static final String PERMISSIONS_EDITOR_ACTIVITY_NAME = "com.miui.permcenter.permissions.PermissionsEditorActivity";
    /**
     * PERMISSIONS_EDITOR_ACTIVITY_NAME is preferred over this one when both resolve, and whichever
     * resolves becomes mNormalAuthActivityName.
     */
    private static final String APP_PERMISSIONS_EDITOR_ACTIVITY_NAME = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
    private static final String AUTOSTART_MANAGEMENT_ACTIVITY_NAME = "com.miui.permcenter.autostart.AutoStartManagementActivity";
    private static final String SECURITY_CENTER_PACKAGE_NAME = "com.miui.securitycenter";
    /**
     * Internal ordinals for the detected release, set from romVersion "5" through "8" in
     * isAdapted. They are only compared by equality, never as a range.
     */
    private static final int MIUI_VERSION_V7 = 1;
    private static final int MIUI_VERSION_V8 = 2;
    private static final int MIUI_VERSION_V9 = 3;
    private static final int MIUI_VERSION_V10 = 4;
    private static final String POWER_KEEPER_PACKAGE_NAME = "com.miui.powerkeeper";

    private static final String mBackgroundAuthTip = "float_tip_set_mode_none_limitation_or_customized";

    /**
     * Both are resolved in isAdapted. Each stays null when none of its candidates resolve, and
     * mBackgroundAuthActivityName is only filled on version "5".
     */
    private String mBackgroundAuthActivityName;
    private String mNormalAuthActivityName;

    /**
     * Zero until isAdapted recognizes a version, so before that none of the V7 to V10 checks in
     * this class match.
     */
    private int mCurrentMiuiVersion;

    private int mCurrentSecurityVersion;

    private int mCurrentMiuiSubVersion = 0;

    /**
     * Starts true and is cleared only when isAdapted meets a version string outside "5" to "8".
     * Nothing here sets it back to true.
     */
    private boolean isAdapted = true;

    /**
     * Static helper holding the two lookup tables shared by every instance. init must run before
     * getAuthStatus or any outer method that reads authCodePermItemMap, because the maps are null
     * until then.
     */
    static class AuthQueryUtil {

        /**
         * Maps each auth code to the op number passed to checkOp. A value of -1 marks a code with
         * no query path, and the outer methods treat a code missing from the map the same way.
         */
        public static Map<Integer, Integer> authCodePermItemMap;

        /**
         * Default status per auth code for the detected release, filled by init and served by
         * checkDefaultAuthStatus and getDefaultAuthStatus.
         */
        public static Map<Integer, Integer> defaultAuthStatusMap;

        /**
         * Mode value compared with checkOp's result in getAuthStatus; a match is reported as 8,
         * the same as MODE_DEFAULT.
         */
        public static int MIUI_APP_OPS_MODE_PROMPT = 4;

        public static void init(List<DefaultStatusEntity> statusEntityList) {
            // Both maps are recreated on each call, so a second init drops earlier defaults and
            // overrides before rebuilding them.
            authCodePermItemMap = new HashMap<Integer, Integer>();
            defaultAuthStatusMap = new HashMap<Integer, Integer>();

            authCodePermItemMap.put(1, 20);
            authCodePermItemMap.put(2, 14);
            authCodePermItemMap.put(3, 4);
            authCodePermItemMap.put(4, 6);
            authCodePermItemMap.put(5, 24);
            authCodePermItemMap.put(6, 6);
            authCodePermItemMap.put(7, -1);
            authCodePermItemMap.put(8, -1);
            authCodePermItemMap.put(9, 26);
            authCodePermItemMap.put(10, -1);
            authCodePermItemMap.put(11, 1);
            authCodePermItemMap.put(12, 1);
            authCodePermItemMap.put(13, 13);
            authCodePermItemMap.put(14, 20);
            authCodePermItemMap.put(15, 6);
            authCodePermItemMap.put(16, 18);
            authCodePermItemMap.put(17, 5);
            authCodePermItemMap.put(18, 15);
            authCodePermItemMap.put(19, 0);
            authCodePermItemMap.put(20, 27);
            authCodePermItemMap.put(21, 10);
            authCodePermItemMap.put(22, 39);
            authCodePermItemMap.put(23, 18);
            authCodePermItemMap.put(24, 1);
            authCodePermItemMap.put(25, 1);
            authCodePermItemMap.put(26, 1);
            authCodePermItemMap.put(27, 1);
            authCodePermItemMap.put(28, 1);
            authCodePermItemMap.put(43, 1);
            authCodePermItemMap.put(44, 1);
            authCodePermItemMap.put(82, 1);
            authCodePermItemMap.put(83, -1);

            // Reads the static romVersion set by isAdapted. If init runs before it, romVersion is
            // still "" and neither version-specific block applies. Example: for "7" the defaults
            // end up with keys 11, 5, 26, 9, 20, 12, 25, 28 and 82.
            if ("7".equals(romVersion) || "8".equals(romVersion)) {
                defaultAuthStatusMap.put(11, 5);
                defaultAuthStatusMap.put(5, 5);
                defaultAuthStatusMap.put(26, 5);
                defaultAuthStatusMap.put(9, 8);
                defaultAuthStatusMap.put(20, 5);
            }
            defaultAuthStatusMap.put(12, 5);
            defaultAuthStatusMap.put(25, 5);
            defaultAuthStatusMap.put(28, 4);

            if ("5".equals(romVersion)) {
                defaultAuthStatusMap.put(6, 5);
                defaultAuthStatusMap.put(14, 8);
            }
            defaultAuthStatusMap.put(82, 5);

            // Entries whose getRomId equals reportHitcode overwrite the built-in defaults key by
            // key. A null list keeps the built-ins, and when several matching entries carry the
            // same code, the last one in the list wins.
            if (null != statusEntityList) {
                for (DefaultStatusEntity statusEntity : statusEntityList) {
                    if (statusEntity.getRomId() == reportHitcode) {
                        final Set<Map.Entry<Integer, Integer>> entrySet = statusEntity.getStatusMap().entrySet();
                        for (Map.Entry<Integer, Integer> item : entrySet) {
                            int authCode = item.getKey();
                            int status = item.getValue();
                            defaultAuthStatusMap.put(authCode, status);
                        }
                    }
                }
            }

        }

        /**
         * 调用sdk里面的checkOp来判断对应权限的状态
         */
        public static int getAuthStatus(int mAuthCode) {
            // The cached preference value survives only for code 25; every other path overwrites
            // it. Example: code 3 maps to op 4, so if checkOp returns MODE_IGNORED the first test
            // fails, the second matches and 2 is returned.
            int result = AuthGuidePref.getAuthStatus(mAuthCode);
            if (!authCodePermItemMap.containsKey(mAuthCode)) {
                result = 6;
            } else {
                int permItem = authCodePermItemMap.get(mAuthCode);
                if (permItem == -1) {//有些权限，根本没有对应的查询方式
                    result = 6;
                } else if (mAuthCode != 25) {
                    // Code 19 checks ops 0 and 1 together. It gives 1 when at least one is
                    // MODE_ALLOWED and 2 otherwise, and never gives 8 or 0.
                    if (mAuthCode == 19) {
                        boolean status1 = AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, 0, AppOpsManager.MODE_ALLOWED);
                        boolean status2 = AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, 1, AppOpsManager.MODE_ALLOWED);
                        if (!status1 && !status2) {
                            result = 2;
                        } else {
                            result = 1;
                        }
                    } else if (AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, permItem, AppOpsManager.MODE_ALLOWED)) {
                        result = 1;
                    } else if (AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, permItem, AppOpsManager.MODE_IGNORED)) {
                        result = 2;
                    } else if (AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, permItem, AppOpsManager.MODE_DEFAULT)) {
                        result = 8;
                    } else if (AuthQueryUtil.checkAppOpsStatus(SdkEnv.context, permItem, MIUI_APP_OPS_MODE_PROMPT)) { /*MODE_PROMPT*/
                        result = 8;
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }

        public static boolean checkAppOpsStatus(Context context, int opCode, int mode) {
            // A null result from a reflection failure, or any non-Integer value, yields false
            // rather than an exception.
            Object result = getAppOpsStatus(context, opCode);
            if (result instanceof Integer) {
                return ((Integer) result).intValue() == mode;
            }
            return false;
        }

        /**
         * Calls AppOpsManager.checkOp(int, int, String) through reflection with this process's uid
         * and the context's package name. Any exception is logged and null is returned, which
         * callers read as no match.
         */
        public static Object getAppOpsStatus(Context context, int opCode) {
            Object result = null;
            try {
                int mUID = android.os.Process.myUid();
                AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = mgr.getClass();

                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                // getMethod finds only public methods, so if checkOp(int, int, String) is absent,
                // the NoSuchMethodException ends in the catch below.
                Method checkOp = clazz.getMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = Integer.valueOf(opCode);
                arrayOfObject[1] = Integer.valueOf(mUID);
                arrayOfObject[2] = context.getPackageName();
                result = checkOp.invoke(mgr, arrayOfObject);
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
            return result;
        }

        /**
         * 通过AppOpsManager中的op字段名查询对应权限状态
         */
        private static int queryMIUIAuthStatus(String opName) {
            // Starts at -1 so that a non-Integer result falls to the final else and returns 3.
            int authStatus = -1;
            try {
                // Looks up a public static int field by name. An opName this AppOpsManager does
                // not declare throws NoSuchFieldException and ends at the catch, which returns 3.
                Field field = AppOpsManager.class.getField(opName);
                if (field != null) {
                    field.setAccessible(true);
                    Object exeResult = getAppOpsStatus(SdkEnv.context, Integer.valueOf(field.getInt(AppOpsManager.class)));

                    if (exeResult instanceof Integer) {
                        authStatus = Integer.valueOf(exeResult.toString()).intValue();
                    }
                }
                // Gives 2 for MODE_IGNORED, 1 for MODE_ALLOWED and 3 for any other mode. Callers
                // treat 3 as no usable answer and keep the cached status.
                if (authStatus == AppOpsManager.MODE_IGNORED) {
                    return 2;
                } else if (authStatus == AppOpsManager.MODE_ALLOWED) {
                    return 1;
                } else {
                    return 3;
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
            return 3;
        }
    }

    /**
     * Builds the lookup tables, then seeds the preference store. Codes mapped to -1 are forced to
     * 6, and mapped codes whose stored status is 0 are set to 3, so every mapped code ends with a
     * non-zero stored status. Example: code 7 maps to -1 and is stored as 6; code 3 stored as 0
     * becomes 3.
     */
    @Override
    public void init(List<DefaultStatusEntity> statusEntityList) {
        AuthQueryUtil.init(statusEntityList);
        Set<Map.Entry<Integer, Integer>> entrySet = AuthQueryUtil.authCodePermItemMap.entrySet();
        Iterator<Map.Entry<Integer, Integer>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> item = iterator.next();
            int authCode = item.getKey();
            if (item.getValue() == -1) {
                //没有对应查询项的权限
                AuthGuidePref.setAuthStatus(authCode, 6);
            } else {
                int statusFromPref = AuthGuidePref.getAuthStatus(authCode);
                if (statusFromPref == 0) {
                    AuthGuidePref.setAuthStatus(authCode, 3);
                }
            }
        }
    }

    /**
     * Reads the ROM name and version, resolves which permission editor exists, and maps version
     * strings "5" to "8" onto the release constants and report hit codes 101 to 104. It writes
     * static fields that AuthQueryUtil.init reads later, so it has to run before init.
     */
    @Override
    public boolean isAdapted() {
        Pair<String, String> nameVersionPair = RomUtils.getRomNameVersionPair();
        romName = nameVersionPair.first;
        romVersion = nameVersionPair.second;

        PackageManager pm = SdkEnv.context.getPackageManager();
        Intent permissionsEditorIntent = new Intent();
        Intent appPermissionsEditorIntent = new Intent();
        permissionsEditorIntent.setClassName(NORMAL_AUTH_PACKAGE_NAME, PERMISSIONS_EDITOR_ACTIVITY_NAME);
        appPermissionsEditorIntent.setClassName(NORMAL_AUTH_PACKAGE_NAME, APP_PERMISSIONS_EDITOR_ACTIVITY_NAME);
        // Resolution uses flags 0. If neither editor resolves, mNormalAuthActivityName keeps its
        // earlier value, which is null on a fresh instance.
        if (pm.resolveActivity(permissionsEditorIntent, 0) != null) {
            mNormalAuthActivityName = PERMISSIONS_EDITOR_ACTIVITY_NAME;
        } else if (pm.resolveActivity(appPermissionsEditorIntent, 0) != null) {
            mNormalAuthActivityName = APP_PERMISSIONS_EDITOR_ACTIVITY_NAME;
        }

        // Versions are matched as exact strings: "8" gives V10 and hit code 104, while a string
        // such as "8.1" falls to the final else and marks the ROM unadapted.
        if ("8".equals(romVersion)) {
            mCurrentMiuiVersion = MIUI_VERSION_V10;
            reportHitcode = 104;
        } else if ("7".equals(romVersion)) {
            mCurrentMiuiVersion = MIUI_VERSION_V9;
            reportHitcode = 103;
        } else if ("6".equals(romVersion)) {
            mCurrentMiuiVersion = MIUI_VERSION_V8;
            reportHitcode = 102;
        } else if ("5".equals(romVersion)) {
            mCurrentMiuiVersion = MIUI_VERSION_V7;
            reportHitcode = 101;

            // Only version "5" probes the background-restriction screens. The other versions use
            // HIDDEN_APPS_CONFIG_ACTIVITY_NAME directly in the jump and guide methods.
            Intent hiddenAppsContainerIntent = new Intent();
            Intent appsContainerIntent = new Intent();
            Intent hiddenAppsConfigIntent = new Intent();
            hiddenAppsContainerIntent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, APPSCONTAINER_HIDDENAPPSCONTAINER_MANAGEMENT_ACTIVITY);
            appsContainerIntent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, APPSCONTAINER_APPSCONTAINER_MANAGEMENT_ACTIVITY);
            hiddenAppsConfigIntent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, HIDDEN_APPS_CONFIG_ACTIVITY_NAME);

            if (pm.resolveActivity(hiddenAppsContainerIntent, 0) != null) {
                mBackgroundAuthActivityName = APPSCONTAINER_HIDDENAPPSCONTAINER_MANAGEMENT_ACTIVITY;
            } else if (pm.resolveActivity(appsContainerIntent, 0) != null) {
                mBackgroundAuthActivityName = APPSCONTAINER_APPSCONTAINER_MANAGEMENT_ACTIVITY;
            } else if (pm.resolveActivity(hiddenAppsConfigIntent, 0) != null) {
                mBackgroundAuthActivityName = HIDDEN_APPS_CONFIG_ACTIVITY_NAME;
            } else {
                // With no background screen found, code 12 is stored as 6 in the preference store.
                AuthGuidePref.setAuthStatus(12, 6);
            }
            // On version "5", code 25 is always stored as 6, whether or not a background screen
            // resolved.
            AuthGuidePref.setAuthStatus(25, 6);
        } else {
            isAdapted = false;
        }
        return isAdapted;
    }

    /**
     * Routes each code to its screen opener or superclass helper and returns true once the screen
     * was started. Any exception from startActivity or the UI proxy is logged and gives false.
     */
    @Override
    public boolean startAuthGuide(int mAuthCode) {
        LogUtils.logDebug(TAG, "MIUIRom.realAuthGuide()");
        try {
            boolean result = true;
            switch (mAuthCode) {
                case 28:
                    openAllowNotificationActivity(mAuthCode);
                    break;
                case 5:
                    openPermissionsEditorActivity(mAuthCode, "authguide_float_tip_xiaomi_float_windows");
                    break;
                case 12:
                    openShenYinAppDetailActivity(mAuthCode);
                    break;
                case 11:
                    openAutoStartManagementActivity(mAuthCode);
                    break;
                case 26:
                    openPermissionsEditorActivity(26, "authguide_float_tip_xiaomi_short_cut_auth");
                    break;
                case 27:
                    // For codes 27 and 24 the superclass helper both shows the guidance and
                    // supplies the returned result.
                    result = super.startGuideSpecialAuth(mAuthCode, "authguide_float_tip_xiaomi_notification");
                    break;
                case 43:
                case 44:
                    openPermissionsEditorActivity(mAuthCode, "authguide_float_tip_xiaomi_read_and_write_sdcard_auth");
                    break;
                case 24:
                    result = super.startGuideSpecialAuth(mAuthCode, "authguide_float_tip_xiaomi_usage_operation1");
                    break;
                case 82:
                    openCleanLockActivity(mAuthCode);
                    break;
                default: {
                    // Stored status 6 marks codes with no query path (see init). The default case
                    // declines them and returns false instead of opening the editor.
                    if (AuthGuidePref.getAuthStatus(mAuthCode) != 6) {
                        openPermissionsEditorActivity(mAuthCode, "authguide_float_tip_xiaomi_normal_auth");
                        break;
                    }
                    result = false;
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns only a tip key, without checking whether the screen exists. Codes with no case,
     * including 82, get the generic normal-auth key.
     */
    @Override
    public String getAuthDetail(int mAuthCode) {
        String tip = "";
        try {
            switch (mAuthCode) {
                case 5:
                    tip = "authguide_float_tip_xiaomi_float_windows";
                    break;
                case 12:
                    // On V7 the tip follows the background activity picked by isAdapted. If none
                    // resolved, no branch matches and the empty string is returned.
                    if (mCurrentMiuiVersion == MIUI_VERSION_V7) {
                        if (APPSCONTAINER_HIDDENAPPSCONTAINER_MANAGEMENT_ACTIVITY.equals(
                                mBackgroundAuthActivityName)) {
                            tip = "float_tip_set_mode_none_limitation_or_customized";
                        } else if (APPSCONTAINER_APPSCONTAINER_MANAGEMENT_ACTIVITY
                                .equals(mBackgroundAuthActivityName)) {
                            tip = "float_tip_cancel_checkbox_and_ensure";
                        } else if (HIDDEN_APPS_CONFIG_ACTIVITY_NAME.equals(mBackgroundAuthActivityName)) {
                            tip = "float_tip_set_mode_none_limitation_or_customized";
                        }
                    } else {
                        tip = "float_tip_open_none_limitation";
                    }
                    break;
                case 11:
                    tip = "authguide_float_tip_xiaomi_autostart";
                    break;
                case 43:
                case 44:
                    tip = "authguide_float_tip_xiaomi_read_and_write_sdcard_auth";
                    break;
                case 28:
                    tip = "authguide_float_tip_xiaomi_allow_notification";
                    break;
                case 27:
                    tip = "authguide_float_tip_xiaomi_notification";
                    break;
                case 26:
                    tip = "authguide_float_tip_xiaomi_short_cut_auth";
                    break;
                case 24:
                    tip = "authguide_float_tip_xiaomi_usage_operation1";
                    break;
                default:
                    tip = "authguide_float_tip_xiaomi_normal_auth";
                    break;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
        return tip;
    }

    /**
     * 显示加固锁的引导提示
     */
    private void openCleanLockActivity(int mAuthCode) {
        // Opens no activity itself; it only asks the UI proxy to show guidance, passing 4 where
        // the other openers pass 2.
        final int VERSION_4 = 4;
        SdkEnv.uiProxy.onUIJump(VERSION_4, mAuthCode, "letv_vivo_oppo_miui_clean_lock_v1");
    }

    /**
     * Returns true only when the target screen for the code resolves, when a superclass check
     * answers for 24 or 27, or unconditionally for 82. Codes missing from authCodePermItemMap are
     * rejected first, and exceptions are logged only in debug builds and give false.
     */
    @Override
    public boolean isActivityJumpSupported(int mAuthCode) {
        try {
            boolean result = false;
            if (!AuthQueryUtil.authCodePermItemMap.containsKey(mAuthCode)) return result;
            PackageManager pm = SdkEnv.context.getPackageManager();
            Intent intent = new Intent();
            if (mAuthCode == 11) {
                intent.setClassName(NORMAL_AUTH_PACKAGE_NAME, AUTOSTART_MANAGEMENT_ACTIVITY_NAME);
            } else if (mAuthCode == 12) {
                // On V7 the target is whatever background screen isAdapted found, so this answer
                // tracks that probe.
                if (mCurrentMiuiVersion == MIUI_VERSION_V7) {
                    intent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, mBackgroundAuthActivityName);
                } else {
                    intent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, HIDDEN_APPS_CONFIG_ACTIVITY_NAME);
                }
            } else if (mAuthCode == 24) {
                return super.usageAccessJumpSupported();
            } else if (mAuthCode == 27) {
                return super.noticationListenerJumpSupported();
            } else if (mAuthCode == 28) {
                intent.setClassName(SETTINGS_PACKAGE_NAME, NOTIFICATION_FILTER_ACTIVITY_NAME);
            } else if (mAuthCode == 82) {
                // Code 82 needs no lookup because its guide only shows UI proxy guidance and
                // starts no activity.
                return true;
            } else {
                // The intent gets no component when the code maps to -1 or is stored as 6, and the
                // check below then gives false. Example: code 7 maps to -1 and gives false; code 3
                // with stored status 1 is checked against the editor chosen in isAdapted.
                if (AuthQueryUtil.authCodePermItemMap.containsKey(mAuthCode)
                        && AuthQueryUtil.authCodePermItemMap.get(mAuthCode) != -1
                        && AuthGuidePref.getAuthStatus(mAuthCode) != 6) {
                    intent.setClassName(NORMAL_AUTH_PACKAGE_NAME, mNormalAuthActivityName);
                }
            }
            //这里针对的是非上面接口的其他跳转
            if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            if (SdkEnv.DEBUG) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }

        return false;
    }

    /**
     * 打开自启动界面
     */
    private void openAutoStartManagementActivity(int mAuthCode) {
        // Starts the autostart screen, then asks the UI proxy to show the autostart tip.
        // FLAG_ACTIVITY_NEW_TASK is set because SdkEnv.context need not be an Activity, and
        // Android requires a new task when starting from a non-Activity context.
        LogUtils.logDebug(TAG, "openAutoStartManagementActivity()");
        final Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(NORMAL_AUTH_PACKAGE_NAME, AUTOSTART_MANAGEMENT_ACTIVITY_NAME);
        SdkEnv.context.startActivity(i);

        final int VERSION_2 = 2;
        SdkEnv.uiProxy.onUIJump(VERSION_2, mAuthCode, "authguide_float_tip_xiaomi_autostart");
    }


    private void openAllowNotificationActivity(int mAuthCode) {
        // Opens the settings notification filter screen with the MAIN action and passes the app
        // label and package as extras, then shows the notification tip.
        final Intent i = new Intent();
        i.setAction("android.intent.action.MAIN");
        i.setClassName(SETTINGS_PACKAGE_NAME, NOTIFICATION_FILTER_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("appName", SdkEnv.LABEL);
        i.putExtra("packageName", SdkEnv.PACKAGENAME);
        i.putExtra(":miui:starting_window_label", SdkEnv.LABEL);
        SdkEnv.context.startActivity(i);

        final int VERSION_2 = 2;
        SdkEnv.uiProxy.onUIJump(VERSION_2, mAuthCode, "authguide_float_tip_xiaomi_allow_notification");
    }

    /**
     * 打开后台高耗电界面
     */
    private void openShenYinAppDetailActivity(int mAuthCode) {
        LogUtils.logDebug(TAG, "openShenYinAppDetailActivity()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String tip = "";
        // On V7 the extras and tip depend on which background screen isAdapted found. The two
        // container screens get group_id 5, and the config screen gets the package name and label.
        if (mCurrentMiuiVersion == MIUI_VERSION_V7) {
            intent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, mBackgroundAuthActivityName);
            if (APPSCONTAINER_HIDDENAPPSCONTAINER_MANAGEMENT_ACTIVITY.equals(mBackgroundAuthActivityName)) {
                intent.putExtra("group_id", 5);
                tip = "float_tip_set_mode_none_limitation_or_customized";
            } else if (APPSCONTAINER_APPSCONTAINER_MANAGEMENT_ACTIVITY.equals(mBackgroundAuthActivityName)) {
                intent.putExtra("group_id", 5);
                tip = "float_tip_cancel_checkbox_and_ensure";
            } else if (HIDDEN_APPS_CONFIG_ACTIVITY_NAME.equals(mBackgroundAuthActivityName)) {
                intent.putExtra("package_name", SdkEnv.PACKAGENAME);
                intent.putExtra("package_label", SdkEnv.LABEL);
                tip = "float_tip_set_mode_none_limitation_or_customized";
            }

            SdkEnv.context.startActivity(intent);
        } else {
            // Every other version goes straight to HIDDEN_APPS_CONFIG_ACTIVITY_NAME without
            // checking that it resolves. If it is missing, startActivity throws and startAuthGuide
            // returns false.
            intent.setClassName(BACKGROUND_AUTH_PACKAGE_NAME, HIDDEN_APPS_CONFIG_ACTIVITY_NAME);
            tip = "float_tip_open_none_limitation";
            intent.putExtra("package_name", SdkEnv.PACKAGENAME);
            intent.putExtra("package_label", SdkEnv.LABEL);
            SdkEnv.context.startActivity(intent);
        }

        final int VERSION_2 = 2;
        SdkEnv.uiProxy.onUIJump(VERSION_2, mAuthCode, tip);
    }

    /**
     * 打开可修改的权限界面
     */
    private void openPermissionsEditorActivity(int mAuthCode, String tip) {
        LogUtils.logDebug(TAG, "openPermissionsEditorActivity()");
        // Targets mNormalAuthActivityName chosen in isAdapted, passing this app's package under
        // extra_pkgname and its label as the starting window label.
        final Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(NORMAL_AUTH_PACKAGE_NAME, mNormalAuthActivityName);
        i.putExtra("extra_pkgname", SdkEnv.PACKAGENAME);
        i.putExtra(":miui:starting_window_label", SdkEnv.LABEL);
        SdkEnv.context.startActivity(i);

        final int VERSION_2 = 2;
        SdkEnv.uiProxy.onUIJump(VERSION_2, mAuthCode, tip);
    }

    /**
     * Writes autostart-related rows through the root proxy's content command, then reads them
     * back. If either read shows the package with the expected value, code 11 is stored as 1; when
     * both checks fail nothing is stored and the cached status stays as it was.
     */
    private void changeAutostartSwitchViaRoot() {
        LogUtils.logDebug(TAG, "changeAutostartSwitchViaRoot()");
        boolean status1 = false;
        boolean status2 = false;

        // The update binds userAccept as a long ("l" type) on the row whose URI ends with this
        // package name. The query below looks for the same literal value in its output.
        List<String> args = new ArrayList<String>();
        args.add("update");
        args.add("--uri");
        args.add(MIUI_PERMMGR_URL + SdkEnv.PACKAGENAME);
        args.add("--bind");
        args.add("userAccept:l:16385");
        byte[] bytes = SdkEnv.rootProxy.execp("content",args,6000);

        args = new ArrayList<String>();
        args.add("query");
        args.add("--uri");
        args.add(MIUI_PERMMGR_URL);
        args.add("|");
        args.add("grep");
        args.add(SdkEnv.PACKAGENAME);
        bytes = SdkEnv.rootProxy.execp("content",args,6000);
        
        if (bytes != null && bytes.length != 0){
            try{
                String result = new String(bytes);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(TAG, result);
                }
                // Each line that starts with "Row" and holds the expected value is split on
                // commas, and the text after "=" in the second field is taken as the package name.
                // Example: a second field " key=abc" gives "abc", which sets status1 only if it
                // equals SdkEnv.PACKAGENAME. A line with fewer fields throws, is caught here and
                // ends the scan.
                String[] rowStrings = result.split("\n");
                for (int j = 0; j < rowStrings.length; j++) {
                    String packageName = "";
                    String rowString = rowStrings[j];
                    if (rowString.startsWith("Row")) {
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(TAG, rowString);
                        }
                        if (rowString.contains("userAccept=16385")) {
                            String index = rowString.split(",")[1];
                            packageName = index.split("=")[1];
                            if (SdkEnv.PACKAGENAME.equals(packageName)) {
                                status1 = true;
                            }
                        }
                    }
                }
            }catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }

        // Binds this package with a boolean true in the wake-path whitelist. The check below
        // accepts any row that mentions the package and also contains "userSettings=1".
        args = new ArrayList<String>();
        args.add("update");
        args.add("--uri");
        args.add(WHITELIST_URL);
        args.add("--bind");
        args.add("pkgName:s:" + SdkEnv.PACKAGENAME);
        args.add("--bind");
        args.add("isAllowStartByWakePath:b:true");
        bytes = SdkEnv.rootProxy.execp("content",args,6000);

        args = new ArrayList<String>();
        args.add("query");
        args.add("--uri");
        args.add(WHITELIST_URL);
        bytes = SdkEnv.rootProxy.execp("content",args,6000);

        if (bytes != null && bytes.length != 0){
            try{
                String result = new String(bytes);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(TAG, result);
                }

                String[] rowStrings = result.split("\n");
                for (int j = 0; j < rowStrings.length; j++) {
                    String rowString = rowStrings[j];
                    if (rowString.startsWith("Row")) {
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(TAG, rowString);
                        }
                        // Matching uses contains, so a row naming another package that includes
                        // this package name as a substring also counts.
                        if (rowString.contains(SdkEnv.PACKAGENAME) && rowString.contains("userSettings=1")) {
                            status2 = true;
                        }
                    }
                }
            }catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }

        // Either check alone is enough to record code 11 as 1, together with the per-code and
        // global change times.
        if (status1 || status2) {
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "status1 " + status1 + " status2 " + status2);
            }
            long nowTime = System.currentTimeMillis();
            AuthGuidePref.setAuthStatus(11, 1);
            AuthGuidePref.setAnyAuthLastChange(nowTime);
            AuthGuidePref.setAuthLastChange(11, nowTime);
        }
    }

    /**
     * Reads a global configuration parameter through the root proxy. Only when the output contains
     * "enhance" does it update a user-table row with noRestrict and enable values and then query
     * bgControl back.
     */
    private void changeShenYinSwitchViaRoot() {
        LogUtils.logDebug(TAG, "changeShenYinSwitchViaRoot()");
        boolean status1 = false;
        boolean status2 = false;


        List<String> args1 = new ArrayList<String>();
        args1.add("query");
        args1.add("--uri");
        args1.add(GLOBAL_FEATURE_TABLE_URL);
        args1.add("--projection");
        args1.add("configureParam");
        args1.add("--where");
        args1.add("configureName='userConfigureStatus'");
        byte[] bytes1 = SdkEnv.rootProxy.execp("content",args1,6000);

        if (bytes1 != null && bytes1.length != 0){
            try{
                String result = new String(bytes1);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(TAG, result);
                }
                if (result.contains("enhance")) {
                    status1 = true;
                }
            }catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }

        // Runs only when the first read returned non-empty output containing "enhance". Otherwise
        // the method just logs and returns.
        if (status1) {
            LogUtils.logDebug(TAG, "try to update content");
            List<String> args2 = new ArrayList<String>();
            args2.add("update");
            args2.add("--uri");
            args2.add(USERTABLE_URL);
            args2.add("--bind");
            args2.add("userId:i:0");
            args2.add("--bind");
            // The bind and where clauses name a fixed package string instead of
            // SdkEnv.PACKAGENAME.
            args2.add("pkgName:s:com.qihoo360.mobilesafe");
            args2.add("--bind");
            args2.add("bgControl:s:noRestrict");
            args2.add("--bind");
            args2.add("bgLocation:s:enable");
            args2.add("--where");
            args2.add("pkgName='com.qihoo360.mobilesafe'");
            SdkEnv.rootProxy.execp("content",args2,6000);

            LogUtils.logDebug(TAG, "query update result");
            List<String> args3 = new ArrayList<String>();
            args3.add("query");
            args3.add("--uri");
            args3.add(USERTABLE_URL);
            args3.add("--projection");
            args3.add("bgControl");
            args3.add("--where");
            args3.add("pkgName='com.qihoo360.mobilesafe'");
            byte[] bytes3 = SdkEnv.rootProxy.execp("content",args3,6000);

            if (bytes3 != null && bytes3.length != 0){
                try{
                    String result = new String(bytes3);
                    if (result.contains("noRestrict")) {
                        status2 = true;
                    }
                }catch (Exception e) {
                    LogUtils.logError(TAG, e.getMessage(), e);
                }
            }

            if (status2) {
                long nowTime = System.currentTimeMillis();
            }
        } else {
            LogUtils.logDebug(TAG, "shenyin mode is off and do nothing");
        }
    }
    
    /**
     * True only for codes with an entry in the defaults table, including entries added from the
     * status entity list.
     */
    @Override
    public boolean checkDefaultAuthStatus(int mAuthCode) {
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(mAuthCode);
    }

    /**
     * Falls back to 3 for codes without a default entry. Example: on version "5", code 6 returns
     * 5, while code 3 returns 3 unless a matching status entity supplies it.
     */
    @Override
    public int getDefaultAuthStatus(int mAuthCode) {
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(mAuthCode) ?
                AuthQueryUtil.defaultAuthStatusMap.get(mAuthCode) :
                3;
    }

    /**
     * Picks a query strategy per code and writes fresh answers back through AuthGuidePrefWrapper;
     * codes with no live query return the cached preference value unchanged. On V9 and V10 with
     * API 23 or later, any code with a non-empty entry in the inherited codePermMap is answered by
     * the superclass before the per-code branches.
     */
    @Override
    public int queryAuthStatus(int mAuthCode) {
        int result = AuthGuidePref.getAuthStatus(mAuthCode);
        if (mCurrentMiuiVersion == MIUI_VERSION_V9 || mCurrentMiuiVersion == MIUI_VERSION_V10) {
            if (Build.VERSION.SDK_INT >= 23) {
                String permissionString = codePermMap.get(mAuthCode);
                if (!TextUtils.isEmpty(permissionString)) {
                    result = super.querySpecialAuthStatus(mAuthCode);
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, result);
                    return result;
                }
            }
        }
        // Codes 43 and 44 share one answer: the superclass result for the requested code is stored
        // under both.
        if (mAuthCode == 44 || mAuthCode == 43) {
            result = super.querySpecialAuthStatus(mAuthCode);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(43, result);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(44, result);
            return result;
        } else if (mAuthCode == 11) {
            // On romVersion "7" or "8" autostart is not queried. Elsewhere the OP_AUTO_START field
            // is tried, and an answer of 3 keeps the cached value without writing it.
            if ("7".equals(romVersion) || "8".equals(romVersion)) {
                return result;
            }
            final int queryAuth = AuthQueryUtil.queryMIUIAuthStatus("OP_AUTO_START");
            if (queryAuth != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, queryAuth);
                return queryAuth;
            }
            return result;
        } else if (mAuthCode == 12) {
            return result;
        } else if (mAuthCode == 25) {
            return result;
        } else if (mAuthCode == 5 && ("7".equals(romVersion) || "8".equals(romVersion))) {
            return result;
        } else if (mAuthCode == 26) {
            if ("7".equals(romVersion) || "8".equals(romVersion)) {
                return result;
            }
            // If OP_INSTALL_SHORTCUT gives 3, this branch does not return and falls through to the
            // final return of the cached value.
            final int queryAuth = AuthQueryUtil.queryMIUIAuthStatus("OP_INSTALL_SHORTCUT");
            if (queryAuth != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, queryAuth);
                return queryAuth;
            }
        } else if (mAuthCode == 7) {
            return result;
        } else if (mAuthCode == 8) {
            return result;
        } else if (mAuthCode == 10) {
            return result;
        } else if (mAuthCode == 28) {
            // As for 26, a superclass answer of 3 keeps the cached value and is not stored.
            final int queryAuth = super.querySpecialAuthStatus(mAuthCode);
            if (queryAuth != 3) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, queryAuth);
                return queryAuth;
            }
        } else if (mAuthCode == 82) {
            return result;
        } else if (mAuthCode == 24
                || mAuthCode == 27
                || mAuthCode == 66
                || mAuthCode == 71){
            // These codes always take the superclass answer, even 3, and store it.
            result = super.querySpecialAuthStatus(mAuthCode);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, result);
            return result;
        } else {
            // Only mapped codes with an op number are queried live; anything else returns the
            // cached value. Example: code 3 maps to op 4 and goes through getAuthStatus, while
            // code 50 is unmapped and returns its stored value.
            if (AuthQueryUtil.authCodePermItemMap.containsKey(mAuthCode)
                    && AuthQueryUtil.authCodePermItemMap.get(mAuthCode) != -1) {
                result = AuthQueryUtil.getAuthStatus(mAuthCode);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(mAuthCode, result);
            }
        }

        return result;
    }

    @Override
    public boolean isAuthCodeRequestSupported(int mAuthCode) {
        // On V9 and V10 every code qualifies; on other releases only 66 and 71 do.
        return mCurrentMiuiVersion == MIUI_VERSION_V9
                || mCurrentMiuiVersion == MIUI_VERSION_V10
                || mAuthCode == 66
                || mAuthCode == 71;
    }

    @Override
    public void processAuthAsRoot() {
        // The root-process flag is set before the attempt, so the routines run at most once while
        // the flag stays stored, even if they throw or find nothing. Exceptions are logged and
        // swallowed.
        if (AuthGuidePref.getRootProcessStatus()) {
            LogUtils.logDebug(TAG, "already tried root process auth status and return");
            return;
        }
        AuthGuidePref.setRootProcessStatus(true);
        try {
            changeAutostartSwitchViaRoot();
            changeShenYinSwitchViaRoot();
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * romName belongs to each instance, but romVersion and reportHitcode are static and shared
     * with AuthQueryUtil.init and every other instance. They stay "" and 0 until isAdapted sets
     * them.
     */
    private String romName;
    private static String romVersion = "";
    private static int reportHitcode = 0;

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
        return reportHitcode;
    }

    @Override
    public Boolean autoOpenAuth() {
        return false;
    }
}
