/*
 * Adapts a permission-guidance SDK to one Android ROM family, keyed by its version string (3.0 to
 * 3.2, 5.0 to 5.2, and older 2.x). isAdapted reads the version, fills the static romVersion and
 * reportHitcode, and on 3.x asks the package manager which vendor settings screens exist. init
 * then builds the auth-code tables in the nested AuthQueryUtil, which reads those same statics, so
 * isAdapted must run first. startAuthGuide, getAuthDetail and isActivityJumpSupported branch on
 * auth code and version to open, describe or test a settings page, and every helper that starts a
 * page then calls the UI proxy with a tip key. queryAuthStatus combines the stored status with
 * live checks against app-ops, a content provider's bitmask columns and a background whitelist XML
 * file, which autoOpenAuth can rewrite to add this app.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * OPPO ROM适配
 */
public class OPPORom extends Rom {

    /**
     * Starts true and is only ever cleared, never set back, by isAdapted. Once a call has marked
     * the ROM unadapted, later calls keep returning false even if the version would match.
     */
    private boolean isAdapted = true;

    private String romName;
    /**
     * Static so the nested AuthQueryUtil can read it. It is null until isAdapted runs, so a
     * startsWith call made before then throws NullPointerException; most public methods catch
     * that, but queryAuthStatus and isAuthCodeRequestSupported do not.
     */
    private static String romVersion;
    /**
     * Chosen by isAdapted from the version prefix: 3.0 gives 401, 3.1 gives 402, 3.2 gives 403,
     * 5.0 gives 404, 5.1 gives 405, 5.2 gives 406. Other versions leave it at 0.
     * AuthQueryUtil.init compares it against each status entity's rom id.
     */
    private static int reportHitcode = 0;
    /**
     * Holds the ro.build.version.ota system property, read at the start of isAdapted's try block.
     */
    private static String versionOta = "";

    /**
     * Per-app permission manager screen, resolved in isAdapted on 3.x from the first of two
     * candidates that resolves. On other versions, or when neither resolves, both stay empty.
     */
    private String mNormalAuthActivityPackageNameV3 = "";
    private String mNormalAuthActivityClassNameV3 = "";

    /**
     * Read only by openAutoStartManagementActivityV2, which returns early while the package name
     * is empty.
     */
    private String mAutoStartActivityPackageNameV2 = "";
    private String mAutoStartActivityClassNameV2 = "";

    /**
     * Autostart list screen for 3.x. isAdapted sets the package to SAFECENTER_PACKAGE_NAME
     * unconditionally on 3.x, but sets the class only when one of two candidate activities
     * resolves.
     */
    private String mAutoStartActivityPackageNameV3 = "";
    private String mAutoStartActivityClassNameV3 = "";

    /**
     * Float-window list screen for 3.x, taken from the first of three candidates that resolves. It
     * stays empty when none resolves and on every non-3.x version.
     */
    private String mFloatActivityPackageNameV3 = "";
    private String mFloatActivityClassNameV3 = "";

    /**
     * Set to the V3 level on 3.x and to the V2 level on the 2.1 branch. 5.x versions leave it at
     * 0, so the V3 checks in startAuthGuide and getAuthDetail are reached only on 3.x.
     */
    private int mCurrentColorOsVersion;

    /**
     * Values stored in mCurrentColorOsVersion. Its default of 0 means neither level was detected.
     */
    private static final int COLOROS_VERSION_V2 = 1;
    private static final int COLOROS_VERSION_V3 = 2;

    /**
     * Both security-center package names are probed in isAdapted, because the same activity names
     * are looked up under each of them.
     */
    private static final String COLOR_SAFECENTER_PACKAGE_NAME = "com.color.safecenter";
    private static final String SAFECENTER_PACKAGE_NAME = "com.coloros.safecenter";
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    private static final String LAUNCHER_PACKAGE_NAME = "com.oppo.launcher";
    private static final String NOTIFICATION_MANAGER_PACKAGE_NAME = "com.coloros.notificationmanager";
    private static final String OPPO_GUARDELF_PACKAGE_NAME = "com.coloros.oppoguardelf";


    private static final String PERMISSION_MANAGER_ACTIVITY_NAME =
            "com.coloros.safecenter.permission.PermissionManagerActivity";
    private static final String STARTUP_APP_LIST_ACTIVITY_NAME =
            "com.coloros.safecenter.startupapp.StartupAppListActivity";
    private static final String PERMISSION_STARTUP_APP_LIST_ACTIVITY_NAME =
            "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    /**
     * These two class names start with a dot and are appended to a package name in isAdapted. For
     * example, SAFECENTER_PACKAGE_NAME plus FLOAT_WINDOW_LIST_CLASS_NAME gives a full name ending
     * in .permission.floatwindow.FloatWindowListActivity.
     */
    private static final String FLOAT_WINDOW_LIST_CLASS_NAME =
            ".permission.floatwindow.FloatWindowListActivity";
    private static final String SYS_FLOAT_WINDOW_LIST_CLASS_NAME =
            ".sysfloatwindow.FloatWindowListActivity";
    private static final String SHORTCUT_SETTINGS_ACTIVITY_NAME =
            "com.oppo.launcher.shortcut.ShortcutSettingsActivity";
    private static final String APP_DETAIL_PREFERENCE_ACTIVITY_NAME =
            "com.coloros.notificationmanager.AppDetailPreferenceActivity";
    private static final String POWER_APPS_BGSETTING_ACTIVITY_NAME =
            "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting";
    private static final String INSTALLED_APP_DETAILS_ACTIVITY_NAME =
            "com.android.settings.applications.InstalledAppDetails";
    private static final String POWER_CONSUMPTION_ACTIVITY_NAME =
            "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity";
    private static final String PERMISSION_TOP_ACTIVITY_NAME =
            "com.coloros.privacypermissionsentry.PermissionTopActivity";

    /**
     * App-ops operation code passed to PermissionUtils.checkOp when queryAuthStatus handles auth
     * code 5.
     */
    private static final int FLOAT_WINDOW_OP_CODE = 24;

    /**
     * 初始化权限分组和默认权限状态
     *
     * @param statusEntityList default auth statusList
     */
    @Override
    public void init(List<DefaultStatusEntity> statusEntityList) {
        Iterator<Map.Entry<Integer, Integer>> itr;
        // Rebuilds the index and default tables. That step reads the static romVersion and
        // reportHitcode set by isAdapted, so calling init first throws on the null version.
        AuthQueryUtil.init(statusEntityList);

        // Walks every mapped auth code. Codes with index -1 are stored as status 6 on every call.
        // Mapped codes whose stored status is still 0 are seeded with 3, and any other stored
        // status is left alone. For example, on 3.0 code 82 has index 1, so a stored 0 becomes 3,
        // while code 83 has index -1 and becomes 6.
        Set<Map.Entry<Integer, Integer>> entrySet = AuthQueryUtil.authCodePermIndexMap.entrySet();
        itr = entrySet.iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, Integer> item = itr.next();
            int key = item.getKey();
            if (item.getValue() == -1) {
                AuthGuidePref.setAuthStatus(key, 6);
            } else {
                int status = AuthGuidePref.getAuthStatus(key);
                if (status == 0) {
                    AuthGuidePref.setAuthStatus(key, 3);
                }
            }

        }

    }

    /**
     * 判断当前rom是否进行过适配
     *
     * @return true表示当前rom适配过，false表示没有适配
     */
    @Override
    public boolean isAdapted() {
        // isAdapted值初始化为true，表示当前rom默认适配
        Pair<String, String> pair = RomUtils.getRomNameVersionPair();
        // Name and version are refreshed on every call. The static version is what every later
        // version check compares against.
        romName = pair.first;
        romVersion = pair.second;
        try {

            // Runs inside the try so that any exception, including a null version from RomUtils,
            // falls to the catch and marks the ROM unadapted.
            versionOta = RomUtils.getSystemProperty("ro.build.version.ota");
            // Only 3.0, 3.1 and 3.2 probe for activities. For example, 3.1.2 selects the V3 level
            // here and report code 402 below. 5.x versions count as adapted but skip probing, so
            // their screen fields stay empty.
            if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                    || romVersion.startsWith("3.2")) {
                mCurrentColorOsVersion = COLOROS_VERSION_V3;
                PackageManager pm = SdkEnv.context.getPackageManager();
                Intent intentV3V1 = new Intent();
                intentV3V1.setClassName(COLOR_SAFECENTER_PACKAGE_NAME,
                        PERMISSION_MANAGER_ACTIVITY_NAME);

                Intent intentV3V2 = new Intent();
                intentV3V2.setClassName(SAFECENTER_PACKAGE_NAME,
                        PERMISSION_MANAGER_ACTIVITY_NAME);

                // First candidate wins: COLOR_SAFECENTER_PACKAGE_NAME is tried before
                // SAFECENTER_PACKAGE_NAME. If neither resolves, the fields keep whatever they held
                // before.
                if (pm.resolveActivity(intentV3V1, 0) != null) {
                    mNormalAuthActivityPackageNameV3 = COLOR_SAFECENTER_PACKAGE_NAME;
                    mNormalAuthActivityClassNameV3 = PERMISSION_MANAGER_ACTIVITY_NAME;
                } else if (pm.resolveActivity(intentV3V2, 0) != null) {
                    mNormalAuthActivityPackageNameV3 = SAFECENTER_PACKAGE_NAME;
                    mNormalAuthActivityClassNameV3 = PERMISSION_MANAGER_ACTIVITY_NAME;
                }

                //for check activity exists, because some sub version has these activity
                mAutoStartActivityPackageNameV3 = SAFECENTER_PACKAGE_NAME;
                // Tries the startup list under the safecenter root first, then the one under its
                // permission subpackage. Only the class depends on which one resolves.
                Intent intentV3AS1 = new Intent();
                intentV3AS1.setClassName(mAutoStartActivityPackageNameV3, STARTUP_APP_LIST_ACTIVITY_NAME);
                Intent intentV3AS2 = new Intent();
                intentV3AS2.setClassName(mAutoStartActivityPackageNameV3, PERMISSION_STARTUP_APP_LIST_ACTIVITY_NAME);
                if (pm.resolveActivity(intentV3AS1, 0) != null) {
                    mAutoStartActivityClassNameV3 = STARTUP_APP_LIST_ACTIVITY_NAME;
                } else if (pm.resolveActivity(intentV3AS2, 0) != null) {
                    mAutoStartActivityClassNameV3 = PERMISSION_STARTUP_APP_LIST_ACTIVITY_NAME;

                }

                Intent intentFloatWindowV3 = new Intent();
                intentFloatWindowV3.setClassName(COLOR_SAFECENTER_PACKAGE_NAME,
                        COLOR_SAFECENTER_PACKAGE_NAME + FLOAT_WINDOW_LIST_CLASS_NAME);
                Intent intentFloatWindowV31 = new Intent();
                intentFloatWindowV31.setClassName(SAFECENTER_PACKAGE_NAME,
                        SAFECENTER_PACKAGE_NAME + FLOAT_WINDOW_LIST_CLASS_NAME);

                Intent intentFloatWindowV32 = new Intent();
                intentFloatWindowV32.setClassName(SAFECENTER_PACKAGE_NAME,
                        SAFECENTER_PACKAGE_NAME + SYS_FLOAT_WINDOW_LIST_CLASS_NAME);


                // Probes the three float-window candidates in order and keeps the first that
                // resolves. The third uses the sysfloatwindow class under SAFECENTER_PACKAGE_NAME.
                if (pm.resolveActivity(intentFloatWindowV3, 0) != null) {
                    mFloatActivityPackageNameV3 = COLOR_SAFECENTER_PACKAGE_NAME;
                    mFloatActivityClassNameV3 = COLOR_SAFECENTER_PACKAGE_NAME + FLOAT_WINDOW_LIST_CLASS_NAME;
                } else if (pm.resolveActivity(intentFloatWindowV31, 0) != null) {
                    mFloatActivityPackageNameV3 = SAFECENTER_PACKAGE_NAME;
                    mFloatActivityClassNameV3 = SAFECENTER_PACKAGE_NAME + FLOAT_WINDOW_LIST_CLASS_NAME;
                } else if (pm.resolveActivity(intentFloatWindowV32, 0) != null) {
                    mFloatActivityPackageNameV3 = SAFECENTER_PACKAGE_NAME;
                    mFloatActivityClassNameV3 = SAFECENTER_PACKAGE_NAME + SYS_FLOAT_WINDOW_LIST_CLASS_NAME;
                }

                // Report codes for the 3.x range. The 5.x report codes are set in the branches
                // that follow.
                if (romVersion.startsWith("3.0")) {
                    reportHitcode = 401;
                } else if (romVersion.startsWith("3.1")) {
                    reportHitcode = 402;
                } else if (romVersion.startsWith("3.2")) {
                    reportHitcode = 403;
                }
            } else if (romVersion.startsWith("5.0")) {
                reportHitcode = 404;
            } else if (romVersion.startsWith("5.1")) {
                reportHitcode = 405;
            } else if (romVersion.startsWith("5.2")) {
                reportHitcode = 406;
            } else if (RomUtils.isUpperThanVersion(romVersion, "2.1") || romVersion.contains("2.1")) {
                mCurrentColorOsVersion = COLOROS_VERSION_V2;
                isAdapted = false;
            } else {
                isAdapted = false;
            }

        } catch (Exception e) {
            // Logs the failure and reports the ROM as unadapted; the method still returns
            // normally.
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            isAdapted = false;
        }
        return isAdapted;
    }

    /**
     * 启动权限设置页面，引导用户设置相关权限
     *
     * @param authCode 权限对应的code
     * @return 是否能进入设置页面
     */
    @Override
    public boolean startAuthGuide(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "OPPORom.startAuthGuide()");
        // Starts true. Branches that open a page leave it true, and only the explicit unsupported
        // branches or a caught exception turn it false. For codes 26 and 83, a version outside the
        // listed prefixes opens nothing and the result stays true.
        boolean result = true;
        try {
            switch (authCode) {
                case 11: // 开机自启动
                    // 5.x versions open the permission top page with a 5.x tip. All other versions
                    // take the V3 autostart path, which itself falls back to the same top page.
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        openSystemManagerActivity(authCode, "authguide_float_tip_oppo_autostart_5");
                    } else {
                        openAutoStartManagementActivityV3(authCode);
                    }
                    break;
                case 12://后台运行
                    // 5.2 opens the general settings root. 5.1, 5.0 and the V3 level try the
                    // background-run page with version-specific tips. A 2.x device returns false.
                    if (romVersion.startsWith("5.2")) {
                        openNormalSettings(authCode, "authguide_float_tip_oppo_background_5_2");
                    } else if (romVersion.startsWith("5.1")) {
                        openPowerAppsBgSettingV3(authCode, "authguide_float_tip_oppo_background_5");
                    } else if (romVersion.startsWith("5.0")) {
                        openPowerAppsBgSettingV3(authCode, "authguide_float_tip_oppo_background");
                    } else if (mCurrentColorOsVersion == COLOROS_VERSION_V3) {
                        openPowerAppsBgSettingV3(authCode, "authguide_float_tip_oppo_background");
                    } else {
                        result = false;
                    }
                    break;
                case 5://float windows
                    // 5.2 uses the permission top page, 5.0 and 5.1 use the app details page, and
                    // everything else goes to the float-window list or its fallback.
                    if (romVersion.startsWith("5.2")) {
                        openSystemManagerActivity(authCode, "authguide_float_tip_oppo_float_windows_5_2");
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_float_windows_5");
                    } else {
                        openFloatManage(authCode);
                    }
                    break;
                case 26:      //快捷方式
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        openShortcutSettingsActivity(authCode, "authguide_float_tip_oppo_launcher_shortcut");
                    } else if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                            || romVersion.startsWith("3.2")) {
                        openShortcutSettingsActivity(authCode, "authguide_float_tip_oppo_launcher_shortcutv3");
                    }
                    break;
                case 28:  //允许通知
                    // Every 3.x and 5.x prefix uses the app details page. Only other versions
                    // reach the notification manager screen.
                    if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                            || romVersion.startsWith("3.2") || romVersion.startsWith("5.0")
                            || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_allow_notification_v31");
                    } else {
                        openAllowNotificationActivity(authCode);
                    }
                    break;
                case 82:
                    // Code 82 is handled only on 3.0, where no activity starts and only the UI
                    // proxy is called, as openCleanLockActivity shows.
                    if (romVersion.startsWith("3.0")) {
                        openCleanLockActivity(authCode);
                    } else {
                        result = false;
                    }
                    break;
                case 83: //二次跳转
                    if (romVersion.startsWith("5.2")) {
                        openSystemManagerActivity(authCode, "authguide_float_tip_oppo_secondary_launch_5_2");
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_secondary_launch_5");
                    } else if (romVersion.startsWith("3.2")) {
                        openSystemManagerActivity(authCode, "authguide_float_tip_oppo_secondary_launch_32");
                    }
                    break;
                case 44: //读写SD卡权限
                    openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_read_and_write_sdcard_auth");
                    break;
                case 43://读取SD卡权限
                    openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_read_and_write_sdcard_auth");
                    break;
                case 24://应用权限设置，授"使用情况访问权限"
                    // Usage access (24) and notification reading (27) are delegated to the base
                    // class, whose return value becomes the result.
                    result = super.startGuideSpecialAuth(authCode, "authguide_float_tip_oppo_usage");
                    break;
                case 27:
                    result = super.startGuideSpecialAuth(authCode, "authguide_float_tip_oppo_read_app_msg");
                    break;
                default:
                    // For a code missing from the map, get returns null and unboxing it throws
                    // NullPointerException, which the catch turns into false. Index -1 also gives
                    // false. Any other index opens the per-app permission manager or its fallback.
                    if (AuthQueryUtil.authCodePermIndexMap.get(authCode) != -1) {
                        openNormalAuthSetting(authCode);
                    } else {
                        result = false;
                    }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            result = false;
        }
        return result;
    }


    @Override
    public String getAuthDetail(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "OPPORom.getAuthDetail()");
        // Returns a tip key, or an empty string when no branch matches or an exception is caught.
        // For codes 5, 11, 12, 26, 28, 43, 44 and 83, it repeats the version and isLegalToJump
        // tests that startAuthGuide and its open helpers use, so the key matches the page those
        // would open.
        String authDetail = "";
        try {
            switch (authCode) {
                case 11: // 开机自启动
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_autostart_5";
                    } else {
                        // Tests the same package and class pair that
                        // openAutoStartManagementActivityV3 tests, so the key chosen here tracks
                        // that method's branch.
                        boolean jumpLeagal = RomUtils.isLegalToJump(mNormalAuthActivityPackageNameV3, mAutoStartActivityClassNameV3);
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                        }
                        if (!jumpLeagal || romVersion.startsWith("3.0") || romVersion.startsWith("3.1")) {
                            authDetail = "authguide_float_tip_oppo_autostart_up_android_M";
                        } else {
                            authDetail = "authguide_float_tip_oppo_autostart";
                        }
                    }
                    break;
                case 12://后台运行
                    // Declared inside case 12 but in scope for the whole switch block, so the
                    // later cases assign it without redeclaring. It is computed for every version,
                    // including 5.2, where the result is not used.
                    boolean jumpLeagal = RomUtils.isLegalToJump(OPPO_GUARDELF_PACKAGE_NAME, POWER_APPS_BGSETTING_ACTIVITY_NAME);
                    if (romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_background_5_2";
                    } else if (romVersion.startsWith("5.1")) {
                        if (!jumpLeagal) {
                            authDetail = "authguide_float_tip_oppo_background_up_android_M";
                        } else {
                            authDetail = "authguide_float_tip_oppo_background_5";
                        }
                    } else if (romVersion.startsWith("5.0")) {
                        if (!jumpLeagal) {
                            authDetail = "authguide_float_tip_oppo_background_up_android_M";
                        } else {
                            authDetail = "authguide_float_tip_oppo_background";
                        }
                    } else if (mCurrentColorOsVersion == COLOROS_VERSION_V3) {
                        if (!jumpLeagal) {
                            authDetail = "authguide_float_tip_oppo_background_up_android_M";
                        } else {
                            authDetail = "authguide_float_tip_oppo_background";
                        }
                    }
                    break;
                case 5://float windows
                    if (romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_float_windows_5_2";
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        authDetail = "authguide_float_tip_oppo_float_windows_5";
                    } else {
                        // Only non-5.x versions reach this check.
                        jumpLeagal = RomUtils.isLegalToJump(mFloatActivityPackageNameV3, mFloatActivityClassNameV3);
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                        }
                        // 3.x versions always get the fallback key here, so the plain float-window
                        // key is chosen only for versions outside 3.x and 5.x whose float screen
                        // passes isLegalToJump.
                        if (!jumpLeagal || romVersion.startsWith("3.0") || romVersion.startsWith("3.1") || romVersion.startsWith("3.2")) {
                            authDetail = "authguide_float_tip_oppo_float_windows_up_android_M";
                        } else {
                            authDetail = "authguide_float_tip_oppo_float_windows";
                            if (mFloatActivityClassNameV3.equals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")) {
                                authDetail = "authguide_float_tip_oppo_float_windows";
                            }
                        }
                    }
                    break;
                case 24://应用权限设置，授"使用情况访问权限"
                    authDetail = "authguide_float_tip_oppo_usage";
                    break;
                case 27:
                    authDetail = "authguide_float_tip_oppo_read_app_msg";
                    break;
                case 26:      //快捷方式
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_launcher_shortcut";
                    } else if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                            || romVersion.startsWith("3.2")) {
                        authDetail = "authguide_float_tip_oppo_launcher_shortcutv3";
                    }
                    break;
                case 28:  //允许通知
                    if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1") || romVersion.startsWith("3.2")
                            || romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_allow_notification_v31";
                    } else {
                        authDetail = "authguide_float_tip_oppo_allow_notification";
                    }
                    break;
                case 44: //读写SD卡权限
                    authDetail = "authguide_float_tip_oppo_read_and_write_sdcard_auth";
                    break;
                case 43://读取SD卡权限
                    authDetail = "authguide_float_tip_oppo_read_and_write_sdcard_auth";
                    break;
                case 83: //二次跳转
                    if (romVersion.startsWith("5.2")) {
                        authDetail = "authguide_float_tip_oppo_secondary_launch_5_2";
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        authDetail = "authguide_float_tip_oppo_secondary_launch_5";
                    } else if (romVersion.startsWith("3.2")) {
                        authDetail = "authguide_float_tip_oppo_secondary_launch_32";
                    }
                    break;
                default:
                    // Codes without a case, including 82 and codes with index -1, get the
                    // normal-auth key, chosen by whether the permission manager screen passes
                    // isLegalToJump.
                    jumpLeagal = RomUtils.isLegalToJump(mNormalAuthActivityPackageNameV3, mNormalAuthActivityClassNameV3);
                    if (SdkEnv.DEBUG) {
                        LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                    }
                    if (!jumpLeagal) {
                        authDetail = "authguide_float_tip_oppo_normal_auth_up_android_M";
                    } else {
                        authDetail = "authguide_float_tip_oppo_normal_auth";

                    }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return authDetail;
    }

    /**
     * 获取指定允许权限是否支持跳转
     *
     * @param authCode 权限标识
     * @return 是否支持跳转
     */
    @Override
    public boolean isActivityJumpSupported(int authCode) {
        // Codes missing from the index map return false at once. Each branch either returns
        // directly or loads a component into i. The shared check at the end returns true only if a
        // component was set and resolves, so a branch that sets nothing yields false.
        try {
            if (AuthQueryUtil.authCodePermIndexMap.containsKey(authCode)) {
                Intent i = new Intent();
                PackageManager pm = SdkEnv.context.getPackageManager();

                if (authCode == 12) {
                    // 5.2 opens the general settings root and is reported as supported without a
                    // check. Otherwise the background page is tried, then the power consumption
                    // page through the final resolve.
                    if (romVersion.startsWith("5.2")) {
                        return true;
                    }
                    boolean jumpLeagal = RomUtils.isLegalToJump(OPPO_GUARDELF_PACKAGE_NAME, POWER_APPS_BGSETTING_ACTIVITY_NAME);
                    if (SdkEnv.DEBUG) {
                        LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                    }
                    if (jumpLeagal) {
                        return true;
                    } else {
                        i.setClassName(OPPO_GUARDELF_PACKAGE_NAME, POWER_CONSUMPTION_ACTIVITY_NAME);
                    }
                } else if (authCode == 24) {
                    return super.usageAccessJumpSupported();
                } else if (authCode == 27) {
                    return super.noticationListenerJumpSupported();
                } else if (authCode == 11) {
                    // Mirrors openAutoStartManagementActivityV3. On 5.x, or when the autostart
                    // screen fails the check, or on 3.0 and 3.1, support depends on the permission
                    // top page resolving.
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                    } else {
                        boolean jumpLeagal = RomUtils.isLegalToJump(mAutoStartActivityPackageNameV3, mAutoStartActivityClassNameV3);
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                        }
                        if (!jumpLeagal || romVersion.startsWith("3.0") || romVersion.startsWith("3.1")) {
                            i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                        } else {
                            return true;
                        }
                    }

                } else if (authCode == 83) {
                    // Version choices match startAuthGuide's code 83 branches. A version outside
                    // 5.x and 3.2 sets no component and returns false.
                    if (romVersion.startsWith("5.2")) {
                        i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    } else if (romVersion.startsWith("3.2")) {
                        i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                    }
                } else if (authCode == 5) {
                    if (romVersion.startsWith("5.2")) {
                        i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                    } else if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1")) {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    } else {
                        boolean jumpLeagal = RomUtils.isLegalToJump(mFloatActivityPackageNameV3, mFloatActivityClassNameV3);
                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                        }
                        if (!jumpLeagal || romVersion.startsWith("3.0") || romVersion.startsWith("3.1") || romVersion.startsWith("3.2")) {
                            i.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
                        } else {
                            return true;
                        }
                    }
                } else if (authCode == 26) {
                    if (romVersion.startsWith("5.0") || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        i.setClassName(LAUNCHER_PACKAGE_NAME, SHORTCUT_SETTINGS_ACTIVITY_NAME);
                    } else if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                            || romVersion.startsWith("3.2")) {
                        i.setClassName(LAUNCHER_PACKAGE_NAME, SHORTCUT_SETTINGS_ACTIVITY_NAME);
                    }
                } else if ((authCode == 43) || (authCode == 44)) {
                    // Below Android 6.0 the SD card codes are never reported as jumpable. From 6.0
                    // on, support depends on the installed-app details activity resolving.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return false;
                    } else {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    }
                } else if (authCode == 28) {
                    if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                            || romVersion.startsWith("3.2") || romVersion.startsWith("5.0")
                            || romVersion.startsWith("5.1") || romVersion.startsWith("5.2")) {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    } else {
                        i.setClassName(NOTIFICATION_MANAGER_PACKAGE_NAME, APP_DETAIL_PREFERENCE_ACTIVITY_NAME);
                    }
                } else if (authCode == 82) {
                    // Code 82 is jumpable only on 3.0, matching the single version where
                    // startAuthGuide handles it.
                    return romVersion.startsWith("3.0");
                } else if (AuthQueryUtil.authCodePermIndexMap.containsKey(authCode)
                        && AuthQueryUtil.authCodePermIndexMap.get(authCode) != -1
                        && AuthGuidePref.getAuthStatus(authCode) != 6) {
                    boolean jumpLeagal = RomUtils.isLegalToJump(mNormalAuthActivityPackageNameV3, mNormalAuthActivityClassNameV3);
                    if (SdkEnv.DEBUG) {
                        LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
                    }
                    if (jumpLeagal) {
                        return true;
                    } else {
                        i.setClassName(SETTINGS_PACKAGE_NAME, INSTALLED_APP_DETAILS_ACTIVITY_NAME);
                    }
                }

                // getComponent is null when no branch set a class name, which short-circuits
                // before resolveActivity.
                if ((i.getComponent() != null) && (pm.resolveActivity(i, 0) != null)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged only in debug builds, and the method then reports false.
            if (SdkEnv.DEBUG) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * OPPO V2.0的进入“开机启动”界面
     *
     * @param authCode 权限code
     */
    private void openAutoStartManagementActivityV2(int authCode) {
        // Opens the autostart screen held in the V2 fields. With an empty package, it logs and
        // returns without starting anything or calling the UI proxy.
        LogUtils.logDebug(SdkEnv.TAG, "openAutoStartManagementActivityV2()");
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "activity class name " + mAutoStartActivityClassNameV2);
        }
        if (TextUtils.isEmpty(mAutoStartActivityPackageNameV2)) {
            LogUtils.logDebug(SdkEnv.TAG, "current auth not adapted and will not start activity");
            return;
        }

        Intent in = new Intent();
        in.setClassName(mAutoStartActivityPackageNameV2, mAutoStartActivityClassNameV2);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(in);

        // Once the activity is started, the UI proxy receives mode 2, the auth code and a tip key;
        // the open helpers below follow the same pattern.
        SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_oppo_autostart");
    }

    private void openSystemManagerActivity(int authCode, String tip) {
        // No resolve check is made here. If the activity is missing, startActivity throws
        // ActivityNotFoundException, which startAuthGuide catches and turns into false.
        LogUtils.logDebug(SdkEnv.TAG, "openSystemManagerActivity()");
        Intent in = new Intent();
        in.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(in);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    private void openAutoStartManagementActivityV3(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "openAutoStartManagementActivityV3()");
        // The launched screen is the specific autostart list only when it passes the check and the
        // version is neither 3.0 nor 3.1. On those two versions the permission top page is always
        // used.
        boolean jumpLeagal = RomUtils.isLegalToJump(mNormalAuthActivityPackageNameV3, mAutoStartActivityClassNameV3);
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
        }
        if (jumpLeagal && !romVersion.startsWith("3.0") && !romVersion.startsWith("3.1")) {
            Intent in = new Intent();
            in.setClassName(mAutoStartActivityPackageNameV3, mAutoStartActivityClassNameV3);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context.startActivity(in);
            SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_oppo_autostart");
        } else {
            openManagementActivityUpAndroidM(authCode, "authguide_float_tip_oppo_autostart_up_android_M");
        }
    }

    /**
     * 打开权限总页并显示提示
     *
     * @param authCode 权限code
     * @param message  提示
     */
    private void openManagementActivityUpAndroidM(int authCode, String message) {
        // Shared fallback used by the autostart and float-window paths. The caller chooses the tip
        // key.
        LogUtils.logDebug(SdkEnv.TAG, "openManagementActivityUpAndroidM()");
        Intent in = new Intent();
        in.setClassName(SAFECENTER_PACKAGE_NAME, PERMISSION_TOP_ACTIVITY_NAME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(in);
        SdkEnv.uiProxy.onUIJump(2, authCode, message);
    }

    private void openNormalSettings(int authCode, String tip) {
        // Opens the system settings root rather than a per-app screen. startAuthGuide uses it only
        // for background running on 5.2.
        LogUtils.logDebug(SdkEnv.TAG, "openNormalSettings()");
        Intent intent = new Intent("android.settings.SETTINGS");
        SdkEnv.context.startActivity(intent);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    private void openPowerAppsBgSettingV3(int authCode, String tip) {
        LogUtils.logDebug(SdkEnv.TAG, "openPowerAppsBgSettingV3()");
        // When the background-run activity passes isLegalToJump, it is opened with this app's
        // label, package and two fixed extras. Otherwise the power consumption page is opened, and
        // the caller's tip is replaced by a fixed fallback key.
        boolean jumpLeagal = RomUtils.isLegalToJump(OPPO_GUARDELF_PACKAGE_NAME, POWER_APPS_BGSETTING_ACTIVITY_NAME);
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
        }
        if (jumpLeagal) {
            Intent in = new Intent();
            in.setClassName(OPPO_GUARDELF_PACKAGE_NAME, POWER_APPS_BGSETTING_ACTIVITY_NAME);
            in.putExtra("title", SdkEnv.LABEL);
            in.putExtra("pkgName", SdkEnv.PACKAGENAME);
            in.putExtra("isDotVisible", true);
            in.putExtra("group", "others");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context.startActivity(in);
            SdkEnv.uiProxy.onUIJump(2, authCode, tip);
        } else {
            openPowerAppsActivityUpAndroidM(authCode);
        }
    }

    /**
     * 打开耗电管理页面并显示提示
     *
     * @param authCode 权限code
     */
    private void openPowerAppsActivityUpAndroidM(int authCode) {
        // The tip here is fixed, so the version-specific tips passed to openPowerAppsBgSettingV3
        // are not shown on this path.
        LogUtils.logDebug(SdkEnv.TAG, "openPowerAppsActivityUpAndroidM()");
        Intent in = new Intent();
        in.setClassName(OPPO_GUARDELF_PACKAGE_NAME, POWER_CONSUMPTION_ACTIVITY_NAME);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(in);
        SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_oppo_background_up_android_M");
    }

    /**
     * 进入浮窗管理界面，无法跳转时打开权限总页
     *
     * @param authCode 权限code
     */
    private void openFloatManage(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "openFloatManage()");
        boolean jumpLeagal = RomUtils.isLegalToJump(mFloatActivityPackageNameV3, mFloatActivityClassNameV3);
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
        }
        // On 3.0, 3.1 and 3.2 the resolved float-window screen is never launched; the permission
        // top page with the fallback tip is used instead.
        if (jumpLeagal && !romVersion.startsWith("3.0") && !romVersion.startsWith("3.1")
                && !romVersion.startsWith("3.2")) {
            Intent in = new Intent();
            in.setClassName(mFloatActivityPackageNameV3, mFloatActivityClassNameV3);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context.startActivity(in);
            // The tip key is the same whichever float-window class was resolved.
            String resultTip = "authguide_float_tip_oppo_float_windows";
            if (mFloatActivityClassNameV3.equals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")) {
                resultTip = "authguide_float_tip_oppo_float_windows";
            }
            SdkEnv.uiProxy.onUIJump(2, authCode, resultTip);
        } else {
            openManagementActivityUpAndroidM(authCode, "authguide_float_tip_oppo_float_windows_up_android_M");
        }
    }

    private void openNormalAuthSetting(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "openNormalAuthSetting()");
        // Launches the permission manager resolved by isAdapted. If that screen fails
        // isLegalToJump, the app details page is shown with the fallback tip instead.
        boolean jumpLeagal = RomUtils.isLegalToJump(mNormalAuthActivityPackageNameV3, mNormalAuthActivityClassNameV3);
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "jumpLeagal:" + jumpLeagal);
        }
        if (jumpLeagal) {
            Intent in = new Intent();
            in.setClassName(mNormalAuthActivityPackageNameV3, mNormalAuthActivityClassNameV3);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context.startActivity(in);
            SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_oppo_normal_auth");
        } else {
            openApplicationDetailActivity(authCode, "authguide_float_tip_oppo_normal_auth_up_android_M");

        }
    }

    private void openShortcutSettingsActivity(int authCode, String tip) {
        LogUtils.logDebug(SdkEnv.TAG, "openShortcutSettingsActivity()");
        Intent i = new Intent();
        i.setClassName(LAUNCHER_PACKAGE_NAME, SHORTCUT_SETTINGS_ACTIVITY_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    private void openApplicationDetailActivity(int authCode, String tip) {
        LogUtils.logDebug(SdkEnv.TAG, "openAllowNotification()");

        // Opens the standard application-details settings for this app. The data is a
        // package-scheme URI built from SdkEnv.PACKAGENAME, with no fragment.
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", SdkEnv.PACKAGENAME, null);
        i.setData(uri);
        SdkEnv.context.startActivity(i);
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    private void openAllowNotificationActivity(int authCode) {
        // Starts the notification manager's per-app screen with this app's label and package as
        // extras. startAuthGuide uses it only for versions outside 3.x and 5.x.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setClassName(NOTIFICATION_MANAGER_PACKAGE_NAME,
                APP_DETAIL_PREFERENCE_ACTIVITY_NAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_name", SdkEnv.LABEL);
        intent.putExtra("pkg_name", SdkEnv.PACKAGENAME);
        SdkEnv.context.startActivity(intent);
        SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_oppo_allow_notification");
    }

    private void openCleanLockActivity(int authCode) {
        // Starts no activity. It only sends mode 4, the code and a fixed tip key to the UI proxy.
        SdkEnv.uiProxy.onUIJump(4, authCode, "letv_vivo_oppo_miui_clean_lock_v1");
    }

    @Override
    public boolean checkDefaultAuthStatus(int authCode) {
        // True only for codes that AuthQueryUtil.init gave a default, either built in or from a
        // matching status entity.
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode); // 默认权限状态是否存在
    }

    @Override
    public int getDefaultAuthStatus(int authCode) {
        // Falls back to 3 for codes without a default. For example, code 9 returns its built-in 8
        // unless a status entity overrides it.
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authCode) ? AuthQueryUtil.defaultAuthStatusMap.get(authCode)
                : 3;
    }

    /**
     * 查询权限对应状态值
     *
     * @param authCode 权限标识
     * @return 对应的权限状态
     */
    @Override

    public int queryAuthStatus(int authCode) {
        // The stored status is the starting point, and it is what codes without a live check
        // return.
        int resultStatus = AuthGuidePref.getAuthStatus(authCode);

        // On Android 6.0 and above with versions 3.1, 3.2, 5.0 or 5.2, any code with a non-empty
        // entry in the base class's codePermMap is answered by the base query and stored, skipping
        // every check below. 5.1 is not in this list.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (romVersion.startsWith("3.1") || romVersion.startsWith("3.2")
                || romVersion.startsWith("5.0") || romVersion.startsWith("5.2"))
                && !TextUtils.isEmpty(Rom.codePermMap.get(authCode))) { // 6.0及以上版本，若当前authcode另外实现，则返回具体实现内容
            resultStatus = super.querySpecialAuthStatus(authCode);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
            return resultStatus;
        }

        // These codes return the stored status untouched and write nothing back.
        switch (authCode) {
            case 6://蓝牙
            case 82:
            case 7://移动网络
            case 8:// WIFI网络
            case 10:// GPRS网络
            case 15: // 开启或关闭GPRS
            case 25: // 保存WIFI配置权限，可修改或删除wifi热点
            case 26:      //快捷方式
            case 83: //二次跳转
                return resultStatus;
            case 5://float windows
                // An app-ops result other than 3 is stored and returned. A result of 3 keeps the
                // stored value, which is saved again.
                int checkD = PermissionUtils.checkOp(SdkEnv.context, FLOAT_WINDOW_OP_CODE);
                if (checkD != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, checkD);
                    return checkD;
                }
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            case 11://自启动
                return resultStatus;
            case 12://后台运行
                // A result of 3 means the whitelist file could not be read or was empty. In that
                // case the stored status is returned without being saved again.
                int checkB = AuthQueryUtil.checkBgfrozen();
                if (checkB != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, checkB);
                    return checkB;
                }
                return resultStatus;
            case 28://显示通知
                // Same pattern as code 5, but with the base class's query instead of app-ops.
                int authStatus = super.querySpecialAuthStatus(authCode);
                if (authStatus != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, authStatus);
                    return authStatus;
                }
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            case 44: //读写SD卡
            case 43: // 读取SD卡权限
                // Both SD card codes share one result, so querying either one updates the stored
                // status of both.
                resultStatus = super.querySpecialAuthStatus(authCode);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(43, resultStatus);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(44, resultStatus);
                return resultStatus;
            case 24: // 使用情况访问权限
            case 27: // 通知栏读取权限
            case 66:
            case 71:
                resultStatus = super.querySpecialAuthStatus(authCode);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            default:
        }

        // Remaining mapped codes are read from the provider columns in the order trust, accept,
        // reject, prompt, with each check making its own query. The first that matches wins; if
        // none matches, the stored status is saved unchanged. For example, code 9 has index 10, so
        // an accept value of 1024 (bit 10 set) gives 1.
        if (AuthQueryUtil.authCodePermIndexMap.containsKey(authCode) &&
                (AuthQueryUtil.authCodePermIndexMap.get(authCode) != -1)) {
            int permIdx = AuthQueryUtil.authCodePermIndexMap.get(authCode);
            // Trust short-circuits with status 1. Because checkPermTrust reads only bit 0, this
            // fires for every mapped code whenever that bit is set.
            if (AuthQueryUtil.checkPermTrust(permIdx)) {
                resultStatus = 1;
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
                return resultStatus;
            }

            if (AuthQueryUtil.checkPermAccept(permIdx)) {
                resultStatus = 1;
            } else if (AuthQueryUtil.checkPermReject(permIdx)) {
                resultStatus = 2;
            } else if (AuthQueryUtil.checkPermPrompt(permIdx)) {
                resultStatus = 8;
            }
        }
        // Codes not in the map, or with index -1, arrive here and simply save the stored status
        // again.
        AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, resultStatus);
        return resultStatus;
    }

    @Override
    public boolean isAuthCodeRequestSupported(int authCode) {
        // Any code is supported on 3.1, 3.2, 5.0 or 5.2. On other versions only 43, 44, 66 and 71
        // are supported.
        return romVersion.startsWith("3.1") || romVersion.startsWith("3.2")
                || romVersion.startsWith("5.0") || romVersion.startsWith("5.2")
                || ((authCode == 66) || (authCode == 71))
                || (authCode == 44) || (authCode == 43);
    }

    @Override
    public void processAuthAsRoot() {
        LogUtils.logDebug(SdkEnv.TAG, "OPPORom.processAuthAsRoot() do nothing");
    }

    @Override
    public String getName() {
        // Null until isAdapted has run.
        return romName;
    }

    @Override
    public String getVersion() {
        return romVersion;
    }

    /**
     * 获取上报码值
     *
     * @return 上报码值
     */
    @Override
    public int getReportHitCode() {
        return OPPORom.reportHitcode;
    }

    /**
     * Static tables and readers shared by the enclosing ROM class. init replaces all three maps
     * with new instances, and the readers query a content provider or read the whitelist file on
     * every call, without caching.
     */
    static class AuthQueryUtil {

        /**
         * Maps an auth code to a bit position in the provider's accept, reject and prompt values,
         * or to -1 for codes this ROM cannot report. Codes absent from the map are treated as
         * unknown by the callers.
         */
        public static Map<Integer, Integer> authCodePermIndexMap;
        public static Map<Integer, String> authCodePermNameMap;
        /**
         * Default status per auth code. Built-in values are put first, and matching status
         * entities then override them.
         */
        public static Map<Integer, Integer> defaultAuthStatusMap;
        /**
         * Resolves to /data/data_bpm/bpm.xml where File.separator is a slash. checkBgfrozen spells
         * out the same path literally.
         */
        public static final String PROTECT_PATH = File.separator + "data" + File.separator
                + "data_bpm" + File.separator + "bpm.xml";

        public static String[] SECURE_COLUMN_NAME = new String[]{"_id",
                "pkg_name", // 0 - 1
                "accept", "reject", "prompt", // 2 - 4
                "state", "trust", // 5 - 6
                "call", "read_call", "write_call", // 7 - 9
                "read_contacts", "write_contacts", // 10 - 11
                "read_sms", "read_mms", "send_sms", "send_mms", // 12 - 15
                "write_sms", "write_mms",// 16 -17
                "change_gprs_state", "change_wifi_state", "change_bt_state",
                "gps_location", "camera", "record_audio", "change_nfc_state"};

        public static String[] OPPO_PERMISSION = new String[]{
                "android.permission.CALL_PHONE", // 0 --input_call
                "android.permission.READ_CALL_LOG", // 1 -- read_call
                "android.permission.READ_CONTACTS", // 2 -- read_contacts
                "android.permission.READ_SMS", // 3 --read_sms
                "android.permission.SEND_SMS", // 4 --send_sms
                "android.permission.SEND_MMS", // 5 --send_mms
                "android.permission.CHANGE_NETWORK_STATE", // 6 -- change_gprs_state
                "android.permission.CHANGE_WIFI_STATE", // 7 -- change_wifi_state
                "android.permission.BLUETOOTH_ADMIN", // 8 -- change_bt_state
                "android.permission.ACCESS_FINE_LOCATION", // 9 -- gps_location
                "android.permission.CAMERA", // 10 -- camera
                "android.permission.RECORD_AUDIO", // 11 -- record_audio
                "android.permission.NFC", // 12 -- change_nfc_state
                "android.permission.WRITE_CALL_LOG", // 13 -- write_call
                "android.permission.WRITE_CONTACTS", // 14 -- write_contacts
                "android.permission.WRITE_SMS", //15 -- write_sms
                "android.permission.WRITE_MMS", //16 -- write_mms
                "android.permission.READ_MMS" //17 -- read_mms
        };

        /**
         * Rows from both tables are filtered by this app's package. The permission table supplies
         * the trust, accept, reject and prompt values, and the float table supplies the allowed
         * value.
         */
        public static final String URI_PERMISSION = "content://com.color.provider.SafeProvider/pp_permission";
        public static final String URI_FLOAT =
                "content://com.color.provider.SafeProvider/pp_float_window";

        public static final String COLOMN_STATE = "state";
        public static final String COLOMN_TRUST = "trust";
        public static final String COLOMN_ALLOWED = "allowed";
        public static final String COLOMN_REJECT = "reject";
        public static final String COLOMN_PROMPT = "prompt";
        public static final String COLOMN_ACCEPT = "accept";

        public static void init(List<DefaultStatusEntity> statusEntityList) {
            authCodePermNameMap = new HashMap<>();
            authCodePermIndexMap = new HashMap<>();
            defaultAuthStatusMap = new HashMap<>();
            authCodePermNameMap.put(1, "send_sms");
            authCodePermNameMap.put(2, "read_sms");
            authCodePermNameMap.put(3, "read_contacts");
            authCodePermNameMap.put(4, "read_call");
            authCodePermNameMap.put(5, ""); //float windows
            authCodePermNameMap.put(6, "");
            authCodePermNameMap.put(7, "");
            authCodePermNameMap.put(8, "");
            authCodePermNameMap.put(9, "camera");
            authCodePermNameMap.put(10, "");
            authCodePermNameMap.put(11, "");
            authCodePermNameMap.put(12, "");
            authCodePermNameMap.put(13, "call");
            authCodePermNameMap.put(14, "send_mms");
            authCodePermNameMap.put(15, ""); // GPRS授权
            authCodePermNameMap.put(16, "read_mms");
            authCodePermNameMap.put(17, "write_contacts");
            authCodePermNameMap.put(18, "write_sms");
            authCodePermNameMap.put(19, "gps_location");
            authCodePermNameMap.put(20, "record_audio");
            authCodePermNameMap.put(21, "change_wifi_state");
            authCodePermNameMap.put(22, "change_bt_state");
            authCodePermNameMap.put(23, "write_mms");
            authCodePermNameMap.put(24, "usage_access");
            authCodePermNameMap.put(25, ""); // 保存WIFI配置授权(可修改或删除wifi热点)
            authCodePermNameMap.put(26, "");      //快捷方式
            authCodePermNameMap.put(27, "");
            authCodePermNameMap.put(28, "");
            authCodePermNameMap.put(82, "");

            authCodePermIndexMap.put(1, 4);
            authCodePermIndexMap.put(2, 3);
            authCodePermIndexMap.put(3, 2);
            authCodePermIndexMap.put(4, 1);
            authCodePermIndexMap.put(5, 0);
            // Bluetooth (6) gets bit 1 and a default of 5 only on 3.1, 3.2, 5.0 and 5.2. Elsewhere
            // it is marked -1, which the outer init turns into stored status 6.
            if (romVersion.startsWith("3.1") || romVersion.startsWith("3.2") ||
                    romVersion.startsWith("5.0") || romVersion.startsWith("5.2")) {
                authCodePermIndexMap.put(6, 1); // 蓝牙
                defaultAuthStatusMap.put(6, 5);
            } else {
                authCodePermIndexMap.put(6, -1); // 蓝牙
            }
            authCodePermIndexMap.put(7, -1); // 移动网络连接
            authCodePermIndexMap.put(8, -1); // WIFI
            authCodePermIndexMap.put(9, 10); // camera
            authCodePermIndexMap.put(10, -1); // GPRS
            authCodePermIndexMap.put(11, 1); // 开机自启动
            authCodePermIndexMap.put(12, 1); // 后台运行
            authCodePermIndexMap.put(13, 0); // call
            authCodePermIndexMap.put(14, 5); // send_mms
            authCodePermIndexMap.put(15, -1); // GPRS授权
            authCodePermIndexMap.put(16, 17); // read_mms
            authCodePermIndexMap.put(17, 14); // write_contacts
            authCodePermIndexMap.put(18, 15); // write_sms
            authCodePermIndexMap.put(19, 9); // gps_location
            authCodePermIndexMap.put(20, 11); //record_audio
            authCodePermIndexMap.put(21, 7); // wifi_state
            authCodePermIndexMap.put(22, 8); // bt_state
            authCodePermIndexMap.put(23, 16); // write_mms
            authCodePermIndexMap.put(24, 0); // usage_access
            authCodePermIndexMap.put(25, -1); // 保存WIFI配置授权(可修改或删除wifi热点)
            // The shortcut code is mapped on every 3.x version plus 5.0 and 5.2; 5.1 and older
            // versions get -1.
            if (romVersion.startsWith("3.0") || romVersion.startsWith("3.1")
                    || romVersion.startsWith("3.2") || romVersion.startsWith("5.0")
                    || romVersion.startsWith("5.2")) {
                authCodePermIndexMap.put(26, 1); // 快捷方式
                defaultAuthStatusMap.put(26, 5);
            } else {
                authCodePermIndexMap.put(26, -1); // 快捷方式
            }
            authCodePermIndexMap.put(27, 0); // 通知栏读取权限
            authCodePermIndexMap.put(28, 1); // 显示通知
            //sdcard
            authCodePermIndexMap.put(43, 1);
            authCodePermIndexMap.put(44, 1);

            // Code 82 is mapped only on 3.0, matching the single version where startAuthGuide and
            // isActivityJumpSupported handle it.
            if (romVersion.startsWith("3.0")) {
                authCodePermIndexMap.put(82, 1);
            } else {
                authCodePermIndexMap.put(82, -1);
            }


            // Code 83 is mapped on 3.2, 5.0 and 5.2. 5.1 gets -1 here, although startAuthGuide
            // still has a 5.1 branch for it.
            if (romVersion.startsWith("3.2") || romVersion.startsWith("5.0")
                    || romVersion.startsWith("5.2")) {
                authCodePermIndexMap.put(83, 1); // 二次跳转
                defaultAuthStatusMap.put(83, 5);
            } else {
                authCodePermIndexMap.put(83, -1); // 二次跳转
            }

            // These built-in defaults are put after the version-specific ones and before the
            // entities, so a matching entity can still replace them.
            defaultAuthStatusMap.put(12, 5);
            defaultAuthStatusMap.put(11, 5);
            defaultAuthStatusMap.put(9, 8);
            defaultAuthStatusMap.put(13, 8);

            defaultAuthStatusMap.put(28, 5); //显示通知
            defaultAuthStatusMap.put(82, 5);

            // A null list keeps the built-in defaults. Entities whose rom id equals the current
            // report code override them, with later entries winning on the same code. With report
            // code 0, the case for versions outside 3.x and 5.x, only entities with id 0 apply.
            if (statusEntityList != null) {
                for (DefaultStatusEntity statusEntity : statusEntityList) {
                    if (statusEntity.getRomId() == OPPORom.reportHitcode) {
                        // 设置默认权限状态
                        Set<Map.Entry<Integer, Integer>> entrySet = statusEntity.getStatusMap().entrySet();
                        Iterator<Map.Entry<Integer, Integer>> itr = entrySet.iterator();
                        while (itr.hasNext()) {
                            Map.Entry<Integer, Integer> item = itr.next();
                            int authCode = item.getKey();
                            int status = item.getValue();
                            defaultAuthStatusMap.put(authCode, status);
                        }

                    }
                }
            }

        }


        /**
         * Queries the URI for rows whose pkg_name equals this app's package, with the selection
         * built by string concatenation, and returns colName from the last row. Returns an empty
         * string when there is no cursor or no row, or the query throws. A missing column makes
         * getColumnIndex return -1 and getString throw, which is also caught.
         */
        private static String queryRawProvider(String value, String colName) {
            String resultString = "";
            Cursor cur = null;
            try {
                Uri uri = Uri.parse(value);
                cur = SdkEnv.context.getContentResolver().query(uri, null, "pkg_name='" +
                        SdkEnv.PACKAGENAME + "'", null, null);

                if ((cur != null) && cur.moveToFirst()) {
                    do {
                        int idx = cur.getColumnIndex(colName);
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

        // 查询是否是信任的
        // trust
        private static boolean checkPermTrust(int permIdx) {
            // Only bit 0 is tested, whatever permIdx is: a trust value of 3 gives true and 2 gives
            // false. A non-numeric value throws NumberFormatException out of this method.
            String status = queryRawProvider(URI_PERMISSION, COLOMN_TRUST);
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.valueOf(status);
                // 查看最后一位是否是1
                return (value & 0x01) == 0x01;
            }

            return false;
        }

        // 查看accept掩码中该权限对应位是否为1
        private static boolean checkPermAccept(int permIndex) {
            String status = queryRawProvider(URI_PERMISSION, COLOMN_ACCEPT);
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.valueOf(status);
                // Shifts the mask right by the permission index and tests the low bit. An accept
                // value of 10 (binary 1010) gives true for index 1 and false for index 2.
                return ((value >> permIndex) & 0x01) == 0x01;
            }

            return false;
        }

        // 查看reject掩码中该权限对应位是否为1
        private static boolean checkPermReject(int permIndex) {
            String status = queryRawProvider(URI_PERMISSION, COLOMN_REJECT);
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.valueOf(status);
                // Same bit test as checkPermAccept, on the reject column; a non-numeric value
                // throws NumberFormatException to the caller.
                return ((value >> permIndex) & 0x01) == 0x01;
            }

            return false;
        }

        // 查看prompt掩码中该权限对应位是否为1
        private static boolean checkPermPrompt(int permIndex) {
            String status = queryRawProvider(URI_PERMISSION, COLOMN_PROMPT);
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.valueOf(status);
                // Same bit test on the prompt column; queryAuthStatus only reaches it when the
                // accept and reject bits are both clear.
                return ((value >> permIndex) & 0x01) == 0x01;
            }

            return false;
        }

        // 判断8-被拒绝 12 一直允许 13
        // allowed
        public static int checkFloat() {
            // Translates the float table's allowed value: 12 becomes 1, 8 becomes 2, and 13
            // becomes 6. An empty result or any other number keeps 3.
            int result = 3;
            String status = queryRawProvider(URI_FLOAT, COLOMN_ALLOWED);
            if (!TextUtils.isEmpty(status)) {
                int value = Integer.valueOf(status);

                if (value == 12) {
                    result = 1;
                } else if (value == 8) {
                    result = 2;
                } else if (value == 13) {
                    result = 6;
                }
            }
            return result;
        }


        // 读取后台运行白名单中的包名
        public static List<String> getBgfrozenPackNameList() {
            // Start tags before the first gs are skipped. After it, every start tag must be a p
            // carrying exactly one attribute, named att, whose value is collected; for example, a
            // gs holding p elements with att values a and b yields [a, b]. Returns null if the
            // file is unreadable, no gs appears, or a later tag breaks that shape. An exception
            // after gs returns the names read so far.
            LogUtils.logDebug(SdkEnv.TAG, "getBgfrozenPackNameList");
            InputStream instream = null;
            Boolean containGs = false;
            List<String> pkgNameList = null;

            try {
                File f = new File(PROTECT_PATH);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "file.canRead():" + f.canRead());
                }
                if (f.canRead()) {
                    // 通过节点的名字获取对应的节点
                    final XmlPullParser parser = Xml.newPullParser();
                    pkgNameList = new ArrayList<>();
                    instream = new FileInputStream(f);
                    parser.setInput(instream, "UTF-8");

                    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser
                            .next()) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if (!containGs) {
                                    if (parser.getName().equals("gs")) {
                                        containGs = true;
                                    }
                                } else {
                                    if (parser.getName().equals("p")) {
                                        // 获取节点包含的属性的名字和值
                                        final int attrCount = parser.getAttributeCount();
                                        // Returning from inside the try still runs the finally
                                        // block, so the stream is closed on these early exits.
                                        if (attrCount != 1) {
                                            return null;// 属性不是一个,不做适配
                                        }
                                        final String attr = parser.getAttributeValue(null, "att");
                                        if (attr != null) {
                                            pkgNameList.add(attr);
                                        } else {
                                            return null;// 缺少att属性,不做适配
                                        }
                                    } else {
                                        return null;// 多出一个节点,不做适配
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);

            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "containGs:" + containGs);
            }

            // A file read without any gs tag is rejected even when a list exists, so
            // changeProtectedSwitch will not rewrite it.
            if (!containGs) {
                pkgNameList = null;
            }
            return pkgNameList;
        }

        // 查看后台运行白名单中是否包含本应用
        public static int checkBgfrozen() {
            // Reads the whole file and looks for the package name as a plain substring anywhere in
            // it: found gives 1 and not found gives 2. An unreadable or empty file leaves 3, which
            // queryAuthStatus treats as unknown.
            int result = 3;
            String filePath = "/data/data_bpm/bpm.xml";
            File file = new File(filePath);
            try {
                byte[] result2 = readFileByte(file);
                if (result2 != null && result2.length != 0) {
                    String resultString = new String(result2);
                    if (resultString.contains(SdkEnv.PACKAGENAME)) {
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }

            return result;
        }

        /**
         * Sizes the buffer to the channel size and issues a single read. Returns null if the file
         * cannot be opened. Both the channel and the stream are closed in finally, and close
         * failures are ignored.
         */
        private static byte[] readFileByte(File file) {
            FileInputStream fis = null;
            FileChannel fc = null;
            byte[] data = null;
            try {
                fis = new FileInputStream(file);
                fc = fis.getChannel();
                data = new byte[(int) fc.size()];
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                fc.read(byteBuffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }

                }
            }
            return data;
        }

    }

    /**
     * 自动开启权限：将本应用加入后台运行白名单
     *
     * @return Boolean
     */
    @Override
    public Boolean autoOpenAuth() {
        LogUtils.logDebug(SdkEnv.TAG, "autoOpenAuth");
        // Delegates to changeProtectedSwitch, whose Boolean result is returned as is.
        return changeProtectedSwitch();
    }

    /**
     * 将本应用加入后台运行白名单
     *
     * @return Boolean
     */
    private Boolean changeProtectedSwitch() {
        // Returns true only when it added this package and rewrote the file. A null list from the
        // parser, an already-listed package or any failure returns false, and an already-listed
        // package causes no write.
        LogUtils.logDebug(SdkEnv.TAG, "changeProtectedSwitch");
        InputStream instream = null;
        boolean protectedOpen = false;

        try {
            List<String> packNameList = AuthQueryUtil.getBgfrozenPackNameList();
            if (packNameList == null) {
                return false;
            }
            if (packNameList.contains(SdkEnv.PACKAGENAME)) {
                protectedOpen = true;
            }
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "protectedOpen:" + protectedOpen);
            }
            if (!protectedOpen) {
                // The new list keeps the existing names in file order with this package appended:
                // [a, b] becomes [a, b, pkg].
                packNameList.add(SdkEnv.PACKAGENAME);
                // Status 12 is recorded as 1 only after createXML completes; a write failure
                // throws to the catch below.
                createXML(packNameList);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(12,
                        1);
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "authCode 12 open success!");
                }
                return true;
            }

        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            return false;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Overwrites the whole whitelist file with one gs element holding a p element per name, each
     * name stored in att, which is the shape getBgfrozenPackNameList accepts. A non-writable file
     * or any serializer error is logged and rethrown as RuntimeException, which
     * changeProtectedSwitch catches.
     */
    private void createXML(List<String> packNameList) {
        FileOutputStream fos = null;
        try {
            File file = new File(AuthQueryUtil.PROTECT_PATH);
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "file.canWrite():" + file.canWrite());
            }
            if (file.canWrite()) {
                fos = new FileOutputStream(file);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "utf-8");
                // <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.startTag(null, "gs");
                for (String oneString : packNameList) {
                    serializer.startTag(null, "p");
                    serializer.attribute(null, "att", oneString);
                    serializer.endTag(null, "p");
                }
                serializer.endTag(null, "gs");
                // endDocument closes any open tags and flushes the serializer, so all output is
                // written before the finally block closes the stream.
                serializer.endDocument();
            } else {
                throw new IOException("file not writable");
            }

        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
