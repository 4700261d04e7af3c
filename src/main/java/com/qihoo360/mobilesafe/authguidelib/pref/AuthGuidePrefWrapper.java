package com.qihoo360.mobilesafe.authguidelib.pref;

import android.content.Intent;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * Stored state that spans several values: a status update with its change time and broadcast,
 * and the state of the permission-request screen (RequestPermissionActivity) shared by the
 * processes of the host.
 */
public class AuthGuidePrefWrapper {

    /** A request screen counts as showing for at most this long after it was started (ms). */
    public static final long REQUEST_ACTIVITY_TIMEOUT = 5 * 60 * 1000;

    private static final String KEY_ACTIVITY_SHOW = "request_activity_show";
    private static final String KEY_REQUEST_TIMESTAMP = "request_auth_timestamp";
    private static final String KEY_SHOWING_CODE = "request_activity_showing_code";
    private static final String KEY_GROUP_DIALOG_LAST_SHOW = "request_perm_group_dialog_last_show_";

    /**
     * Stores the status; when it differs from the stored one, stamps the change time and tells
     * all processes with AUTH_ON_CHANGE_ACTION.
     */
    public static void updateAuthStatusAndUpdateRelatedParams(int authCode, int status) {
        int oldStatus = AuthGuidePref.getAuthStatus(authCode);
        AuthGuidePref.setAuthStatus(authCode, status);
        if (oldStatus != status) {
            long now = System.currentTimeMillis();
            AuthGuidePref.setAuthLastChange(authCode, now);
            AuthGuidePref.setAnyAuthLastChange(now);
            Intent intent = new Intent("AUTH_ON_CHANGE_ACTION");
            intent.putExtra("auth_code", authCode);
            intent.putExtra("auth_status", status);
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context.getApplicationContext(), intent);
        }
    }

    public static void setActivityShow() {
        AuthGuidePref.getPref().edit().putBoolean(KEY_ACTIVITY_SHOW, true).apply();
    }

    public static void setRequestAuthTimestamp() {
        AuthGuidePref.putLong(KEY_REQUEST_TIMESTAMP, System.currentTimeMillis());
    }

    public static void setRequestActivityDestory() {
        AuthGuidePref.getPref().edit().putBoolean(KEY_ACTIVITY_SHOW, false).putInt(KEY_SHOWING_CODE, 0).apply();
    }

    /** True while a request screen is showing (started less than REQUEST_ACTIVITY_TIMEOUT ago). */
    public static boolean checkRequestPermissionActivityStatus() {
        if (!AuthGuidePref.getPref().getBoolean(KEY_ACTIVITY_SHOW, false)) {
            return false;
        }
        long started = AuthGuidePref.getPref().getLong(KEY_REQUEST_TIMESTAMP, 0);
        return Math.abs(System.currentTimeMillis() - started) < REQUEST_ACTIVITY_TIMEOUT;
    }

    public static void setRequestActivityShowingCode(int authCode) {
        AuthGuidePref.putInt(KEY_SHOWING_CODE, authCode);
    }

    public static int getActivityShowingAuthCode() {
        return AuthGuidePref.getPref().getInt(KEY_SHOWING_CODE, 0);
    }

    public static void setRequestPermGroupDialogLastShow(String permGroup, long time) {
        AuthGuidePref.putLong(KEY_GROUP_DIALOG_LAST_SHOW + permGroup, time);
    }

    public static long getRequestPermGroupDialogLastShow(String permGroup) {
        return AuthGuidePref.getPref().getLong(KEY_GROUP_DIALOG_LAST_SHOW + permGroup, 0);
    }
}
