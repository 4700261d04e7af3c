/*
 * Adapts the permission guide SDK to one ROM by deciding whether the device qualifies, seeding
 * stored permission statuses, opening the screen that matches a permission code and reporting its
 * status. isAdapted fills the rom name and version and sets the static reportHitcode, which init
 * then compares with each DefaultStatusEntity's rom id, so which overrides apply depends on
 * whether isAdapted has already run. The nested AuthQueryUtil keeps two static maps shared by all
 * instances: one marks each known code as guidable (1) or not (-1), the other holds default
 * statuses. Guide requests start an activity either in the SECURITY_PACKAGE_NAME app or in the app
 * whose version isAdapted checks, then pass a tip key to SdkEnv.uiProxy. Status queries read
 * AuthGuidePref and, for a few codes, refresh it from live checks.
 */
package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QIKURom extends Rom {

    /**
     * Holds the lookup tables that every method of the outer class reads; they are static, so all
     * QIKURom objects share one state.
     */
    static class AuthQueryUtil {

        /**
         * Maps each known auth code to 1 or -1. For -1 codes, the outer init stores status 6, and
         * both startAuthGuide's default branch and isActivityJumpSupported refuse them. Codes
         * absent from the map get the same refusal from those two methods.
         */
        public static Map<Integer,Integer> authCodePermItemMap;
        /**
         * Default status per auth code, read by checkDefaultAuthStatus and getDefaultAuthStatus;
         * like the map above it stays null until init runs.
         */
        public static Map<Integer, Integer> defaultAuthStatusMap;

        /**
         * 填充权限项表和默认授权状态表；statusEntityList 中与当前 rom 匹配的条目覆盖默认状态
         */
        public static void init(List<DefaultStatusEntity> statusEntityList) {
            // Fresh maps are made on every call, so a second init drops overrides applied by the
            // first rather than stacking on them.
            authCodePermItemMap = new HashMap<Integer, Integer>();
            defaultAuthStatusMap = new HashMap<Integer, Integer>();
            authCodePermItemMap.put(1, 1);
            authCodePermItemMap.put(2, 1);
            authCodePermItemMap.put(3, 1);
            authCodePermItemMap.put(4, 1);
            authCodePermItemMap.put(5, 1);
            authCodePermItemMap.put(6, 1);
            authCodePermItemMap.put(7, -1);
            authCodePermItemMap.put(8, -1);
            authCodePermItemMap.put(9, 1);
            authCodePermItemMap.put(10, -1);

            authCodePermItemMap.put(11, 1);
            authCodePermItemMap.put(12, 1);
            authCodePermItemMap.put(13, 1);
            authCodePermItemMap.put(14, 1);
            authCodePermItemMap.put(15, -1);
            authCodePermItemMap.put(16, 1);
            authCodePermItemMap.put(17, 1);
            authCodePermItemMap.put(18, 1);
            authCodePermItemMap.put(19, 1);
            authCodePermItemMap.put(20, 1);

            authCodePermItemMap.put(21, 1);
            authCodePermItemMap.put(22, 1);
            authCodePermItemMap.put(23, 1);
            authCodePermItemMap.put(24, 1);
            authCodePermItemMap.put(25, -1);
            authCodePermItemMap.put(26, -1);
            authCodePermItemMap.put(27, 1);
            authCodePermItemMap.put(28, 1);

            authCodePermItemMap.put(43, -1);
            authCodePermItemMap.put(44, -1);
            authCodePermItemMap.put(82, -1);
            authCodePermItemMap.put(83, -1);

            // Built-in defaults cover only some guidable codes; codes such as 7 or 24 have none
            // here, so getDefaultAuthStatus returns 3 for them unless a matching entity supplies
            // one.
            defaultAuthStatusMap.put(1, 8);
            defaultAuthStatusMap.put(2, 8);
            defaultAuthStatusMap.put(3, 8);
            defaultAuthStatusMap.put(4, 8);
            defaultAuthStatusMap.put(5, 5);
            defaultAuthStatusMap.put(6, 4);
            defaultAuthStatusMap.put(9, 8);
            defaultAuthStatusMap.put(11, 5);
            defaultAuthStatusMap.put(12, 5);
            defaultAuthStatusMap.put(13, 8);
            defaultAuthStatusMap.put(14, 8);
            defaultAuthStatusMap.put(16, 8);
            defaultAuthStatusMap.put(17, 8);
            defaultAuthStatusMap.put(18, 8);
            defaultAuthStatusMap.put(19, 8);
            defaultAuthStatusMap.put(20, 8);
            defaultAuthStatusMap.put(21, 8);
            defaultAuthStatusMap.put(22, 8);
            defaultAuthStatusMap.put(23, 8);
            defaultAuthStatusMap.put(28, 5);

            if (null != statusEntityList) {
                for (DefaultStatusEntity statusEntity : statusEntityList) {
                    // reportHitcode is 0 until isAdapted sets it to 1003, so which entities match
                    // depends on call order. When several matching entities name the same code,
                    // the last one in list order wins because put overwrites.
                    if (statusEntity.getRomId() == reportHitcode) {
                        Set<Map.Entry<Integer, Integer>> entrySet = statusEntity.getStatusMap().entrySet();
                        for (Iterator<Map.Entry<Integer, Integer>> it = entrySet.iterator(); it.hasNext(); ) {
                            Map.Entry<Integer, Integer> item = it.next();
                            int authCode = item.getKey();
                            int status = item.getValue();
                            defaultAuthStatusMap.put(authCode, status);
                        }
                    }
                }
            }
        }

    }

    public final static String EXTRA_TARGET = "itextra_key_from";
    public final static String EXTRA_TARGET_PLUGIN_INTENT = "itextra_key_target_plugin_intent";
    public final static String EXTRA_KEY_APP_PKGNAME = "extra_key_app_pkgname";
    private final static String SECURITY_PACKAGE_NAME = "com.qiku.android.security";
    private final static String APP_ENTER_ACTIVITY_CALSS_NAME = ".ui.index.AppEnterActivity";
    private final static String MEMORY_CLEAN_SETTING_ACTIVITY_NAME = SECURITY_PACKAGE_NAME + ".ui.activity.memclean.MemoryCleanSettingActivity";
    /**
     * Sent under EXTRA_TARGET by openAppDetailActivity, alongside the nested intent carrying the
     * host package name.
     */
    private final static int LAUNCH_FROM_360_OS_PERMISSION_APPDETAIL = 508;
    /**
     * Static, so the value written by any instance's isAdapted is seen by AuthQueryUtil.init and
     * getReportHitCode on every instance.
     */
    private static int reportHitcode = 0;
    private final static int FLOAT_WINDOW_OP_CODE = 24;

    /**
     * Starts true and is only ever set to false, so once a call fails the check, later calls on
     * the same instance also return false.
     */
    private boolean isAdapted = true;
    /**
     * Stay null unless isAdapted reaches its SDK branch; getName and getVersion return them as
     * they are.
     */
    private String romName;
    private String romVersion;

    /**
     * Loads the tables first, because the loop reads authCodePermItemMap. A -1 code is forced to
     * stored status 6 on every call, overwriting what was stored. A guidable code whose stored
     * status is 0 becomes 3, and any other stored value is kept. Example: code 1 stored as 0
     * becomes 3; code 7 stored as 3 becomes 6.
     */
    @Override
    public void init(List<DefaultStatusEntity> statusEntityList) {
        AuthQueryUtil.init(statusEntityList);

        Set<Map.Entry<Integer, Integer>> entrySet = AuthQueryUtil.authCodePermItemMap.entrySet();
        for (Iterator<Map.Entry<Integer, Integer>> it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Integer> item = it.next();
            int key = item.getKey();
            if (item.getValue() == -1) {
                AuthGuidePref.setAuthStatus(key, 6);
            } else if (0 == AuthGuidePref.getAuthStatus(key)) {
                AuthGuidePref.setAuthStatus(key, 3);
            }
        }
    }

    /**
     * Outside SDK mode it returns false without reading the rom name or version. Otherwise it
     * reads the installed version code of the app that openAppDetailActivity launches and adapts
     * only above 237. For example, 238 sets reportHitcode to 1003 and returns the field as it
     * stands, while 237 clears the field.
     */
    @Override
    public boolean isAdapted() {
        //当前平台非sdk平台, 返回不适配
        if (!SdkEnv.isWorkingAsSdk) {
            isAdapted = false;
        } else {
            Pair<String, String> pair = RomUtils.getRomNameVersionPair();
            romName = pair.first;
            romVersion = pair.second;
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "rom version:" + romVersion);
            }

            int versionCode = PermissionUtils.packageVersionCode(SdkEnv.context, "com.qihoo360.mobilesafe");
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "versionCode:" + versionCode);
            }
            try {
                //安全中心版本高于237时才适配
                if (versionCode > 237) {
                    reportHitcode = 1003;
                } else {
                    isAdapted = false;
                }
            } catch (Exception e) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                isAdapted = false;
            }
        }
        return isAdapted;
    }

    /**
     * Returns true once an activity has been started for the code, or the result of
     * startGuideSpecialAuth for 24 and 27. A start that throws, such as one naming a missing
     * activity, is caught and yields false. The tip is then not shown, because onUIJump runs after
     * startActivity.
     */
    @Override
    public boolean startAuthGuide(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "QIKURom.startAuthGuide()");
        try {
            boolean flag = true;
            switch (authCode) {
                case 5: {
                    openAppDetailActivity(authCode, "authguide_float_tip_qiku_float_windows");
                    break;
                }
                case 11: {
                    openAppDetailActivity(authCode, "authguide_float_tip_qiku_autostart");
                    break;
                }
                case 12: {
                    openBackgroundActivity(authCode);
                    break;
                }
                case 24: {
                    flag = super.startGuideSpecialAuth(authCode, "authguide_float_tip_qiku_usage");
                    break;
                }
                case 27: {
                    flag = super.startGuideSpecialAuth(authCode, "authguide_float_tip_qiku_notification");
                    break;
                }
                case 28: {
                    openAppDetailActivity(authCode, "authguide_float_tip_qiku_allow_notification");
                    break;
                }
                default: {
                    // Other codes open the per-app permission page only when mapped to 1. Code 1
                    // opens it; code 7 (mapped to -1) and an unmapped code such as 99 return false
                    // without starting anything.
                    if (AuthQueryUtil.authCodePermItemMap.containsKey(authCode) && (AuthQueryUtil.authCodePermItemMap.get(authCode) != -1)) {
                        openAppDetailActivity(authCode, "authguide_float_tip_qiku_normal_auth");
                    } else {
                        flag = false;
                    }
                    break;
                }
            }
            return flag;
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns the same tip key that startAuthGuide passes for each code, including the background
     * key used by openBackgroundActivity. Unlike startAuthGuide, unmapped and -1 codes still get
     * the normal-auth key instead of a failure.
     */
    @Override
    public String getAuthDetail(int authCode) {
        String detail = "";
        try {
            switch (authCode) {
                case 5: {
                    detail = "authguide_float_tip_qiku_float_windows";
                    break;
                }
                case 11: {
                    detail = "authguide_float_tip_qiku_autostart";
                    break;
                }
                case 12: {
                    detail = "authguide_float_tip_qiku_background_activity";
                    break;
                }
                case 24: {
                    detail = "authguide_float_tip_qiku_usage";
                    break;
                }
                case 27: {
                    detail = "authguide_float_tip_qiku_notification";
                    break;
                }
                case 28: {
                    detail = "authguide_float_tip_qiku_allow_notification";
                    break;
                }
                default: {
                    detail = "authguide_float_tip_qiku_normal_auth";
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        return detail;
    }

    /**
     * Opens the memory clean settings screen by explicit component. NEW_TASK lets startActivity
     * work when SdkEnv.context is not an Activity. An exception from startActivity propagates to
     * startAuthGuide before the tip is sent.
     */
    private void openBackgroundActivity(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "openBackgroundActivity()");
        //安全中心的内存清理界面
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName(SECURITY_PACKAGE_NAME, MEMORY_CLEAN_SETTING_ACTIVITY_NAME);
        SdkEnv.context.startActivity(i);
        //通知UI引导要求展示对应弹框
        SdkEnv.uiProxy.onUIJump(2, authCode, "authguide_float_tip_qiku_background_activity");
    }

    /**
     * 跳转360 “权限管理-单应用”
     * @param authCode
     * @param tip
     */
    private void openAppDetailActivity(int authCode, String tip) {
        LogUtils.logDebug(SdkEnv.TAG, "openAppDetailActivity()");
        //360手机卫士的权限管理界面
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe" + APP_ENTER_ACTIVITY_CALSS_NAME);
        // The nested intent has no component and only carries the host package name under
        // EXTRA_KEY_APP_PKGNAME, packed into the outer intent's extras.
        i.putExtra(EXTRA_TARGET, LAUNCH_FROM_360_OS_PERMISSION_APPDETAIL);
        Intent detailIntent = new Intent();
        detailIntent.putExtra(EXTRA_KEY_APP_PKGNAME, SdkEnv.PACKAGENAME);
        i.putExtra(EXTRA_TARGET_PLUGIN_INTENT, detailIntent);
        SdkEnv.context.startActivity(i);
        //通知UI引导要求展示对应弹框
        SdkEnv.uiProxy.onUIJump(2, authCode, tip);
    }

    /**
     * Starts from the stored status and refreshes it only for the codes in the switch; any other
     * code returns AuthGuidePref's value untouched. Each refresh goes through
     * AuthGuidePrefWrapper, so the stored status and its related parameters change together.
     */
    @Override
    public int queryAuthStatus(int authItem) {
        int resultStatus = AuthGuidePref.getAuthStatus(authItem);
        switch (authItem) {
            // 悬浮窗
            case 5: {
                int curStatus = PermissionUtils.checkOp(SdkEnv.context, FLOAT_WINDOW_OP_CODE);
                // A live result of 3 is neither stored nor returned, so the stored value stands;
                // any other result replaces it. Code 28 below follows the same rule.
                if (curStatus != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authItem, curStatus);
                    resultStatus = curStatus;
                }
                break;
            }
            case 28: {
                // 允许通知：通知-二级页面
                int curStatus = super.querySpecialAuthStatus(authItem);
                if (curStatus != 3) {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authItem, curStatus);
                    resultStatus = curStatus;
                }
                break;
            }
            case 24:
            case 27:
            case 66:
            case 71: {
                // These codes always take the live result, 3 included, and store it.
                resultStatus = super.querySpecialAuthStatus(authItem);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authItem, resultStatus);
                break;
            }
            case 43:
            case 44: {
                // 43 和 44 共用同一查询结果
                resultStatus = super.querySpecialAuthStatus(authItem);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(43, resultStatus);
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(44, resultStatus);
                break;
            }
        }
        return resultStatus;
    }

    /**
     * Builds an explicit intent only for code 12, or for codes mapped to 1 whose stored status is
     * not 6, then reports whether the package manager resolves it. Any other code leaves the
     * component null and falls through to false. Code 24 is checked against the entry activity
     * even though startAuthGuide handles it through startGuideSpecialAuth.
     */
    @Override
    public boolean isActivityJumpSupported(int authItem) {
        try {
            PackageManager pm = SdkEnv.context.getPackageManager();
            Intent i = new Intent();

            if (authItem == 12) {
                i.setClassName(SECURITY_PACKAGE_NAME, MEMORY_CLEAN_SETTING_ACTIVITY_NAME);
            } else if (authItem == 82) {
                return false;
            } else if (AuthQueryUtil.authCodePermItemMap.containsKey(authItem)
                    && (AuthQueryUtil.authCodePermItemMap.get(authItem) != -1)
                    && (AuthGuidePref.getAuthStatus(authItem) != 6))
            {
                i.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe" + APP_ENTER_ACTIVITY_CALSS_NAME);
            }
            if (null != i.getComponent() && null != pm.resolveActivity(i, 0)) {
                return true;
            }
        } catch (Exception e) {
            // Failures are logged only when SdkEnv.DEBUG is set; either way the method returns
            // false.
            if (SdkEnv.DEBUG) {
                LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Only 66 and 71 qualify; neither is in authCodePermItemMap, and queryAuthStatus reads both
     * through querySpecialAuthStatus.
     */
    @Override
    public boolean isAuthCodeRequestSupported(int authCode) {
        return authCode == 66 ||
                authCode == 71;
    }

    @Override
    public boolean checkDefaultAuthStatus(int authItem) {
        return AuthQueryUtil.defaultAuthStatusMap.containsKey(authItem);
    }

    /**
     * Falls back to 3 when a code has no default, the same value init writes for unset guidable
     * codes. For example, 6 gives 4 and 7 gives 3, unless a matching entity overrides them.
     */
    @Override
    public int getDefaultAuthStatus(int authItem) {
        return (AuthQueryUtil.defaultAuthStatusMap.containsKey(authItem)) ?
                (AuthQueryUtil.defaultAuthStatusMap.get(authItem)) :
                (3);
    }

    @Override
    public void processAuthAsRoot() {

    }

    @Override
    public String getName() {
        return romName;
    }

    @Override
    public String getVersion() {
        return romVersion;
    }

    /**
     * Returns 0 until isAdapted finds a qualifying app version and 1003 afterwards, for every
     * instance, since the field is static.
     */
    @Override
    public int getReportHitCode() {
        return reportHitcode;
    }

    @Override
    public Boolean autoOpenAuth() {
        return false;
    }

}
