package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * The app's own copy of the shared accounts, kept in step by the SSO client and service.
 */
public interface ILocalAccountsCallback {
    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);

    boolean isAccountSaved(Context context, QihooAccount account);

    QihooAccount[] getSavedAccounts(Context context);
}
