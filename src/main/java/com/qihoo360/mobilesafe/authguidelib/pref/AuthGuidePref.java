package com.qihoo360.mobilesafe.authguidelib.pref;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * The permission guide's stored state, in the preferences file "auth_guide_config_sdk" (through
 * SdkEnv.prefProxy): per auth code its status (0 never set, 1 granted, 2 denied, 3 not opened,
 * 4/5 set on or off by the host, 6 not applicable), guide counts and the times of the last guide,
 * change and dialog show; per permission group the time of the last request.
 */
public class AuthGuidePref {

    public static final String PREF_NAME = "auth_guide_config_sdk";

    private static final String KEY_AUTH_STATUS = "auth_status_";
    private static final String KEY_GUIDE_COUNT = "auth_guide_count_";
    private static final String KEY_GUIDE_TOTAL_COUNT = "auth_guide_total_count";
    private static final String KEY_LAST_GUIDE = "auth_last_guide_";
    private static final String KEY_ANY_LAST_GUIDE = "any_auth_last_guide";
    private static final String KEY_LAST_CHANGE = "auth_last_change_";
    private static final String KEY_ANY_LAST_CHANGE = "any_auth_last_change";
    private static final String KEY_LAST_SHOW = "auth_last_show_";
    private static final String KEY_ANY_LAST_SHOW = "any_auth_last_show";
    private static final String KEY_SAME_AUTH_TIMESTAMP = "same_auth_timestamp_";
    private static final String KEY_ROOT_PROCESS_STATUS = "root_process_status";
    private static final String KEY_ROM_NAME = "rom_name";
    private static final String KEY_ROM_VERSION = "rom_version";
    private static final String KEY_CURRENT_VERSION = "current_version";

    static SharedPreferences getPref() {
        return SdkEnv.prefProxy.getSharedPreferences(SdkEnv.context, PREF_NAME);
    }

    static void putInt(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    static void putLong(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public static int getAuthStatus(int authCode) {
        return getPref().getInt(KEY_AUTH_STATUS + authCode, 0);
    }

    public static void setAuthStatus(int authCode, int status) {
        putInt(KEY_AUTH_STATUS + authCode, status);
    }

    public static int getAuthGuideCount(int authCode) {
        return getPref().getInt(KEY_GUIDE_COUNT + authCode, 0);
    }

    public static void setAuthGuideCount(int authCode, int count) {
        putInt(KEY_GUIDE_COUNT + authCode, count);
    }

    public static int getAuthGuideTotalCount() {
        return getPref().getInt(KEY_GUIDE_TOTAL_COUNT, 0);
    }

    public static void setAuthGuideTotalCount(int count) {
        putInt(KEY_GUIDE_TOTAL_COUNT, count);
    }

    public static long getAuthLastGuide(int authCode) {
        return getPref().getLong(KEY_LAST_GUIDE + authCode, 0);
    }

    public static void setAuthLastGuide(int authCode, long time) {
        putLong(KEY_LAST_GUIDE + authCode, time);
    }

    public static long getAnyAuthLastGuide() {
        return getPref().getLong(KEY_ANY_LAST_GUIDE, 0);
    }

    public static void setAnyAuthLastGuide(long time) {
        putLong(KEY_ANY_LAST_GUIDE, time);
    }

    public static void setAuthLastChange(int authCode, long time) {
        putLong(KEY_LAST_CHANGE + authCode, time);
    }

    public static void setAnyAuthLastChange(long time) {
        putLong(KEY_ANY_LAST_CHANGE, time);
    }

    public static long getAuthLastShow(int authCode) {
        return getPref().getLong(KEY_LAST_SHOW + authCode, 0);
    }

    public static void setAuthLastShow(int authCode, long time) {
        putLong(KEY_LAST_SHOW + authCode, time);
    }

    public static long getAnyAuthLastShow() {
        return getPref().getLong(KEY_ANY_LAST_SHOW, 0);
    }

    public static void setAnyAuthLastShow(long time) {
        putLong(KEY_ANY_LAST_SHOW, time);
    }

    /** Stamps the current time as the last request of the permission group. */
    public static void setSameAuthTimestamp(String permGroup) {
        putLong(KEY_SAME_AUTH_TIMESTAMP + permGroup, System.currentTimeMillis());
    }

    public static long getSameAuthTimestamp(String permGroup) {
        return getPref().getLong(KEY_SAME_AUTH_TIMESTAMP + permGroup, 0);
    }

    public static boolean getRootProcessStatus() {
        return getPref().getBoolean(KEY_ROOT_PROCESS_STATUS, false);
    }

    public static void setRootProcessStatus(boolean done) {
        getPref().edit().putBoolean(KEY_ROOT_PROCESS_STATUS, done).apply();
    }

    public static void setRomName(String name) {
        getPref().edit().putString(KEY_ROM_NAME, name).apply();
    }

    public static void setRomVersion(String version) {
        getPref().edit().putString(KEY_ROM_VERSION, version).apply();
    }

    public static int getCurrentVersion() {
        return getPref().getInt(KEY_CURRENT_VERSION, 0);
    }

    public static void setCurrentVersion(int version) {
        putInt(KEY_CURRENT_VERSION, version);
    }
}
