/*
 * Registers one account of the SDK's own type and ties it to SyncProvider's authority, so the
 * system sync manager runs a periodic sync for it. enableSync turns on global automatic sync if it
 * is off and adds the account unless hasAccount finds it. It then marks the account syncable,
 * auto-syncing and periodic. hasAccount can see existing accounts only when GET_ACCOUNTS is
 * granted through ActivityCompat.checkSelfPermission; otherwise it reports false and enableSync
 * calls addAccountExplicitly.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * 创建自定义Account并与数据同步服务关联
 * 定义 SyncAdapter 并指定同步规则
 */
public class AccountHelper {
    private static final String TAG = AccountHelper.class.getSimpleName();

    /**
     * Used as the account name and also as the password in addAccountExplicitly; hasAccount
     * compares account names against it ignoring case.
     */
    private static String accountName = "push";

    /**
     * 创建自定义Account并与数据同步服务关联
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean enableSync(Context context) {
        // Stays false for a null context or when any step throws, so true means every registration
        // call below completed.
        boolean result = false;
        if (context != null) {
            try {
                // Global sync switch: per-account automatic sync has no effect while it is off, so
                // it is turned on first.
                if (!ContentResolver.getMasterSyncAutomatically()) {
                    ContentResolver.setMasterSyncAutomatically(true);
                    LogUtils.d(TAG, "setMasterSyncAutomatically true");
                }

                Account account = new Account(accountName, "com.qihoo.pushsdk.accounts");
                AccountManager accountManager = AccountManager.get(context);
                if (!hasAccount(context, accountManager, accountName)) {
                    accountManager.addAccountExplicitly(account, accountName, null);
                    LogUtils.d(TAG, String.format("addAccountExplicitly account:%s,username:%s", account, accountName));
                }

                LogUtils.d(TAG, "SyncProvider.authority:" + SyncProvider.authority);
                // Marks the account syncable for the provider (1 means syncable) and turns on
                // automatic sync. It then asks for a periodic sync every 600 seconds, which is ten
                // minutes, with an empty extras bundle.
                ContentResolver.setIsSyncable(account, SyncProvider.authority, 1);
                ContentResolver.setSyncAutomatically(account, SyncProvider.authority, true);
                ContentResolver.addPeriodicSync(account, SyncProvider.authority, new Bundle(), 600);

                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 是否存在对应的Account
     *
     * @param context
     * @param accountManager
     * @param accountName
     * @return
     */
    private static boolean hasAccount(final Context context, final AccountManager accountManager, final String accountName) {
        boolean hasAccount = false;
        if (accountManager != null && !TextUtils.isEmpty(accountName)) {
            boolean hasCheckSelfPermissionMedhod = false;
            // On API 23 and above, ActivityCompat is scanned by reflection for
            // checkSelfPermission, so a support library without that method is detected here
            // rather than failing at the call. Below 23 the flag stays false, the permission
            // counts as missing and the lookup is skipped.
            if (Build.VERSION.SDK_INT >= 23) {
                //判断是否存在 checkSelfPermission 方法
                try {
                    Method[] allMethods = ActivityCompat.class.getMethods();
                    if (allMethods != null) {
                        for (int i = 0; i < allMethods.length; i++) {
                            if (allMethods[i].getName().equals("checkSelfPermission")) {
                                hasCheckSelfPermissionMedhod = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A reflection failure is reported as no account found.
                    return hasAccount;
                }
            }

            //是否已获得GET_ACCOUNTS权限: android.permission.GET_ACCOUNTS
            boolean hasAccountsPermission = false;
            if (hasCheckSelfPermissionMedhod) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    hasAccountsPermission = true;
                }
            }

            // Matches the given name, ignoring case, only among accounts of the SDK type, and
            // skips null entries.
            if (hasAccountsPermission) {
                Account[] accounts = accountManager.getAccountsByType("com.qihoo.pushsdk.accounts");
                if (accounts != null) {
                    for (Account account : accounts) {
                        if (account != null) {
                            if (accountName.equalsIgnoreCase(account.name)) {
                                hasAccount = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasAccount;
    }

}
