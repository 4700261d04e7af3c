/*
 * Holds process-wide SSO switches as static fields, plus a file flag that turns the service on or
 * off. isServiceEnabled and controlServiceStatus rely on whether a stop-flag file exists, so that
 * state outlives the process. The debug switches are static booleans that return to their defaults
 * on each process start. initSSO installs a DefaultLocalAccounts callback as the service host, and
 * openDebugMode sets all five debug switches in one call.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;

public class QihooServiceController {

    /**
     * At start, CS auth, the auth server and the auth client are enabled, while the debug
     * certificate and bind-self are disabled. Each is changed only through the setters below.
     */
    private static boolean sEnableCsAuth = true;

    private static boolean sAuthServerEnabled = true;
    private static boolean sAuthClientEnabled = true;

    private static boolean sDebugCertEnabled = false;
    private static boolean sDebugBindSelfEnabled = false;

    public static ILocalAccountsCallback sServiceHostCallback;

    /**
     * 获取sso service的状态
     */
    public static final boolean isServiceEnabled(Context context) {
        File f = ServiceFileUtils.getStopFlagFile(context);
        return !f.exists();
    }

    /**
     * 设置sso服务状态
     * 
     * @param enabled
     *            是否是开启
     */
    public static final void controlServiceStatus(Context context, boolean enabled) {
        // Files change only on an actual transition: enabling removes the stop flag and disabling
        // creates it. In both directions the in-use flag and the accounts file are deleted, so
        // stored accounts are dropped whenever the status flips. Calling this with the current
        // status does nothing.
        if (enabled) {
            if (!isServiceEnabled(context)) {
                ServiceFileUtils.deleteStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        } else {
            if (isServiceEnabled(context)) {
                ServiceFileUtils.initStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        }
    }

    /**
     * Replaces any earlier callback, so the latest call wins.
     */
    public static final void installServiceHost(ILocalAccountsCallback callback) {
        sServiceHostCallback = callback;
    }

    public static final void enableCsAuthInDebugMode(boolean enable) {
        sEnableCsAuth = enable;
    }

    /**
     * No method in this class turns server or client auth back on, so once disabled they stay off
     * until the process restarts.
     */
    public static final void disableAuthServerInDebugMode() {
        sAuthServerEnabled = false;
    }

    public static final void disableAuthClientInDebugMode() {
        sAuthClientEnabled = false;
    }

    public static final void enableDebugCertInDebugMode() {
        sDebugCertEnabled = true;
    }

    public static final void enableBindSelfInDebugMode() {
        sDebugBindSelfEnabled = true;
    }

    public static final boolean isCsAuthEnabled() {
        return sEnableCsAuth;
    }

    public static final boolean isAuthServerEnabled() {
        return sAuthServerEnabled;
    }

    public static final boolean isAuthClientEnabled() {
        return sAuthClientEnabled;
    }

    public static final boolean isDebugCertEnabled() {
        return sDebugCertEnabled;
    }

    public static final boolean isDebugBindSelfEnabled() {
        return sDebugBindSelfEnabled;
    }

    public static final void initSSO() {
        installServiceHost(new DefaultLocalAccounts());
    }

    /**
     * 初始化SDK数据
     * 
     * @param from
     *            申请的App名字
     * @param signKey
     *            申请的签名key
     * @param cryptKey
     *            申请的加密key
     * @deprecated 已重载新的初始化方法
     */
    @Deprecated
    public static final void initSSO(String from, String signKey, String cryptKey) {
        // The keys are set before the host callback is installed.
        ClientAuthKey.initialize(from, signKey, cryptKey);
        installServiceHost(new DefaultLocalAccounts());
    }

    /**
     * 打开开发调试模式
     */
    public static final void openDebugMode() {
        // Turns CS auth off, turns the debug certificate and bind-self on, and turns server and
        // client auth off. None of these switches is saved to a file.
        enableCsAuthInDebugMode(false);
        enableDebugCertInDebugMode();
        disableAuthServerInDebugMode();
        disableAuthClientInDebugMode();
        enableBindSelfInDebugMode();
    }
}
