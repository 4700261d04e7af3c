package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * The accounts shared among the apps of the family: read them, add one, remove one; each answer
 * comes to its listener.
 */
public interface IAccountManager {

    interface IAccountManagerListener<T> {
        void onResult(T data);
    }

    void getAccounts(Context context, IAccountManagerListener<QihooAccount[]> listener);

    void addAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);

    void deleteAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);
}
