/*
 * Keeps the list of accounts shared by client packages, where each account records which package
 * names reference it. Every change is written through JsonStore and then announced by an update
 * broadcast to each package listed in avaliableService. The constructor loads the stored list and
 * falls back to accounts saved by the host callback when the store is empty. Public methods are
 * synchronized on the model, and the private helpers ending in Locked assume that lock is held;
 * each mutating method edits the in-memory list, then stores it, then broadcasts. Accounts are
 * matched through JsonAccount.equals, which compares the wrapped QihooAccount.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;
import java.util.List;

public class AccountsModel {
    @SuppressWarnings("unused")
    private static final String TAG = "ACCOUNT.AccountsModel";

    private final Context mContext;
    /**
     * In-memory account list in insertion order; it is the only thing written to the store, so
     * each mutation is followed by storeAccountsLocked to persist it.
     */
    private final ArrayList<JsonAccount> mAccounts = new ArrayList<JsonAccount>();

    /**
     * Package names that receive the update broadcast; when null or empty, changes are still
     * stored but no intent is sent.
     */
    public static List<String> avaliableService;

    public AccountsModel(Context context) {
        mContext = context;

        // Load from json store first
        JsonStore.loadAccounts(mContext, mAccounts);

        // The import runs only when the store is empty, so accounts held by the host callback are
        // never merged into a non-empty list.
        if (mAccounts.size() <= 0) {
            // Load from outside backup store

            QihooAccount[] accounts = null;

            // Any failure from the host callback, errors included, is treated as having no saved
            // accounts.
            try {
                if (QihooServiceController.sServiceHostCallback != null) {
                    accounts = QihooServiceController.sServiceHostCallback.getSavedAccounts(mContext);
                }
            } catch (Throwable e) {
                accounts = null;
            }

            if ((accounts != null) && (accounts.length > 0)) {
                // Each imported account is given this service's own package as its one reference,
                // so it passes the installed-package check on the next load.
                String packageName = mContext.getPackageName();

                for (int i = 0; i < accounts.length; i++) {
                    // Duplicates in the callback's array are skipped by the insert helper.
                    insertAccountIntoCacheLocked(accounts[i], packageName);
                }

                // Writes the import back so the next construction loads it from the store instead.
                storeAccountsLocked();
            }
        }
    }

    /**
     * Builds a fresh QihooAccount for each stored one, keeping list order, and sets mOwned when
     * packageName is among that account's references; e.g. an account referenced by [a, b] is
     * owned for a but not for c.
     */
    public synchronized QihooAccount[] getAccounts(String packageName) {
        QihooAccount[] array = new QihooAccount[mAccounts.size()];

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            QihooAccount account = new QihooAccount(acc.getAccount());
            account.mOwned = acc.lookup(packageName);
            array[i] = account;
        }

        return array;
    }

    /**
     * Returns false only for a null account. A new account is inserted with packageName as its
     * only reference; a known one has its fields replaced and packageName added, and the host
     * backup is refreshed only if it already holds that account.
     */
    public synchronized boolean attachAccount(QihooAccount account, String packageName) {
        boolean result = true;
        if (account == null) {
            result = false;
        } else {
            boolean added = false;
            if (!lookupAccountCacheLocked(account)) {
                insertAccountIntoCacheLocked(account, packageName);
                added = true;
            } else {
                updateAccountFromCacheLocked(account, packageName);
                updateBackupAccount(account);
            }
            storeAccountsLocked();
            // reason: 1 = added, 3 = updated
            sendAccountsChangedBroadcast(added ? 1 : 3,
                    account.hashCode());
        }
        return result;
    }

    /**
     * Succeeds only when the account is present and already referenced by packageName. Dropping
     * the last reference removes the account: with references [a], detaching a shrinks the list
     * and sends reason 2, while with [a, b] the size stays the same and reason 3 is sent.
     */
    public synchronized boolean detachAccount(QihooAccount account, String packageName) {
        if (account == null) {
            return false;
        }

        boolean removed = false;

        if (lookupAccountCacheLocked(account, packageName)) {
            int size1 = mAccounts.size();
            removeAccountRefFromCacheLocked(account, packageName);
            int size2 = mAccounts.size();
            removed = ((size2 != size1) ? true : false);

            storeAccountsLocked();
            // reason: 2 = removed, 3 = updated
            sendAccountsChangedBroadcast(removed ? 2 : 3,
                    account.hashCode());

            return true;
        }

        return false;
    }

    /**
     * Removes packageName from every account and drops accounts left with no references. The list
     * is stored only when at least one account had referenced the package, and the broadcast
     * carries 0 instead of an account hash because several accounts may change.
     */
    public synchronized boolean detachAccount(String packageName) {
        int size1 = mAccounts.size();
        boolean flag = removeAccountRefFromCacheLocked(packageName);
        int size2 = mAccounts.size();
        boolean removed = ((size2 != size1) ? true : false);

        if (flag) {
            storeAccountsLocked();
            if (removed) {
                sendAccountsChangedBroadcast(2, 0);
            }

            return true;
        }

        return false;
    }

    /**
     * Removes the account whatever packages reference it, then deletes it from the host backup as
     * well, which the detach methods do not do.
     */
    public synchronized boolean removeAccount(QihooAccount account) {
        if (account == null) {
            return false;
        }

        if (lookupAccountCacheLocked(account)) {
            boolean rc = removeAccountFromCacheLocked(account);

            if (rc) {
                storeAccountsLocked();
                removeFromBackup(account);
                sendAccountsChangedBroadcast(2,
                        account.hashCode());

                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when the account is null or unknown; otherwise the value goes into the
     * account's bounded user data queue and is persisted with it.
     */
    public synchronized void setUserData(QihooAccount account, String key, String value) {
        if (account != null) {
            JsonAccount jAccount = lookupAccountCacheLooked(account);
            if (jAccount != null) {
                jAccount.addUserData(key, value);
                storeAccountsLocked();
                // reason: 4 = user data changed
                sendAccountsChangedBroadcast(4,
                        account.hashCode());
            }
        }
    }

    /**
     * Reading also refreshes the entry's place in the queue, but that change is not stored until a
     * later mutation calls storeAccountsLocked.
     */
    public synchronized String getUserData(QihooAccount account, String key) {
        String ret = null;
        if (account != null) {
            JsonAccount jAccount = lookupAccountCacheLooked(account);
            if (jAccount != null) {
                ret = jAccount.getUserData(key);
            }
        }
        return ret;
    }


    /**
     * Matches on account identity only, ignoring package references, and searches from the end of
     * the list.
     */
    private final boolean lookupAccountCacheLocked(QihooAccount account) {
        boolean result = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True only when the account is present and packageName is among its references; an empty
     * packageName never matches.
     */
    private final boolean lookupAccountCacheLocked(QihooAccount account, String packageName) {
        boolean result = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                if (acc.lookup(packageName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same search as lookupAccountCacheLocked, but it returns the matching entry, or null.
     */
    private final JsonAccount lookupAccountCacheLooked(QihooAccount account) {
        JsonAccount jAccount = null;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                jAccount = acc;
                break;
            }
        }
        return jAccount;
    }

    /**
     * Does nothing when the account is already present, so a repeat insert does not add its
     * package; attachAccount uses the update helper for that case.
     */
    private final void insertAccountIntoCacheLocked(QihooAccount account, String packageName) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                return;
            }
        }

        JsonAccount acc = new JsonAccount(account, packageName);
        mAccounts.add(acc);
    }

    /**
     * Replaces the stored QihooAccount with the caller's instance and adds packageName unless it
     * is already referenced.
     */
    private final boolean updateAccountFromCacheLocked(QihooAccount account, String packageName) {
        boolean result = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                acc.update(account);
                acc.add(packageName);
                result = true;
                break;
            }
        }

        return result;
    }

    private final boolean removeAccountFromCacheLocked(QihooAccount account) {
        boolean result = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                mAccounts.remove(i);
                result = true;
                break;
            }
        }

        return result;
    }

    private final boolean removeAccountRefFromCacheLocked(QihooAccount account,
                                                          String packageName) {
        boolean result = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (!acc.equals(account)) {
                continue;
            }
            // An account left with zero references is removed from the list; callers detect this
            // by comparing the list size before and after.
            acc.remove(packageName);
            if (acc.getPackages() <= 0) {
                mAccounts.remove(i);
            }
            result = true;
            break;
        }

        return result;
    }

    /**
     * Iterates backwards so that removing index i does not shift entries still to be visited.
     * Returns true if any account held the package, even when no account was removed.
     */
    private final boolean removeAccountRefFromCacheLocked(String packageName) {
        boolean flag = false;

        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);

            boolean rc = acc.remove(packageName);
            if (rc) {
                flag = true;
            }

            if (acc.getPackages() <= 0) {
                mAccounts.remove(i);
            }
        }

        return flag;
    }

    private final void storeAccountsLocked() {
        JsonStore.storeAccounts(mContext, mAccounts);
    }

    /**
     * Sends one explicit intent per listed package, each restricted to that package; empty names
     * are skipped.
     */
    private final void sendAccountsChangedBroadcast(int reason,
                                                    int changedAccountHashcode) {
        if (avaliableService != null && avaliableService.size() > 0) {
            for (String packageName : avaliableService) {
                Intent intent = generateIntent(reason, changedAccountHashcode, packageName);
                if (intent != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Returns null for an empty package name, so no broadcast goes out without a target package.
     */
    private final Intent generateIntent(int reason, int changedAccountHashcode,
                                        String packageName) {
        Intent intent = new Intent("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        intent.putExtra("reason", reason);
        intent.putExtra("key_accounts_changed_account", changedAccountHashcode);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        } else {
            intent = null;
        }
        return intent;

    }


    private void removeFromBackup(QihooAccount account) {
        if (QihooServiceController.sServiceHostCallback != null) {
            if (QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
                QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
            }
        }
    }

    /**
     * Only rewrites an account the host backup already holds; accounts never saved there are not
     * added.
     */
    private void updateBackupAccount(QihooAccount account){
        if (QihooServiceController.sServiceHostCallback != null) {
            if (QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
                QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
            }
        }
    }
}
