/*
 * Gives blocking, one-shot access to the account manager: each static method opens its own
 * QihooAccountManager connection, parks the calling thread until the service reports connected,
 * disconnected or an error, performs one operation only if it connected, and closes the connection
 * in a finally block. The nested listener turns the three service callbacks into a done flag and a
 * success flag that waitReady checks under its monitor. The connection is given the context's main
 * Looper.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.sso.IQihooSsoListener;

/**
 * Client API for the account manager service.
 * <p/>
 * <p>This is an easier to use API for getting at and managing accounts.</p>
 *
 */
public class QihooAmAPI {
    private static final String TAG = "ACCOUNT.QihooAmAPI";

    /**
     * Length in ms of each wait slice in waitReady, shared by all calls; it bounds one wait, not
     * the total, because the loop keeps waiting until a callback sets mDone.
     */
    private static int mWaitTime = 30000;

    /**
     * Set the mWaitTime for the wait prompt.
     *
     * @param ms
     */
    public static final void setWaitTime(final int ms) {
        mWaitTime = ms;
    }

    /**
     * Returns null when the service did not connect; a connected manager's result is passed
     * through unchanged.
     */
    public static final QihooAccount[] getAccounts(final Context context) {
        QihooAccount[] rs = null;
        final LocalAm am = new LocalAm(context);
        try {
            am.waitReady();
            if (am.isSuccess()) {
                rs = am.getAm().getAccounts();
            }
        } finally {
            // Runs even when waitReady or the operation throws, so the connection is closed on
            // every path before any exception propagates.
            am.getAm().close();
        }
        return rs;
    }

    /**
     * Removes an account from QihooAccountManager.
     *
     * @param account
     */
    public static final boolean removeAccount(final Context context, final QihooAccount account) {
        // true means the service connected and the call returned without throwing; nothing further
        // about the removal is checked here.
        boolean rs = false;
        final LocalAm am = new LocalAm(context);
        try {
            am.waitReady();
            if (am.isSuccess()) {
                am.getAm().removeAccount(account);
                rs = true;
            }
        } finally {
            am.getAm().close();
        }
        return rs;
    }

    /**
     * Add an account to qihoo360 account manager.
     *
     * @param context
     * @param account
     */
    public static final boolean attachAccount(final Context context, final QihooAccount account) {
        boolean rs = false;
        final LocalAm am = new LocalAm(context);
        try {
            am.waitReady();
            if (am.isSuccess()) {
                am.getAm().attachAccount(account);
                rs = true;
            }
        } finally {
            am.getAm().close();
        }
        return rs;
    }

    /**
     * Delete an account from QihooAccountManager.
     *
     * @param context
     * @param account
     */
    public static final boolean detachAccount(final Context context, final QihooAccount account) {
        boolean rs = false;
        final LocalAm am = new LocalAm(context);
        try {
            am.waitReady();
            if (am.isSuccess()) {
                am.getAm().detachAccount(account);
                rs = true;
            }
        } finally {
            am.getAm().close();
        }
        return rs;
    }

    /**
     * Created fresh per call, so every operation pays for its own connection setup.
     */
    private static class LocalAm implements IQihooSsoListener {
        private boolean mDone;
        private boolean mSuccess;
        private final QihooAccountManager mAm;

        LocalAm(Context context) {
            mAm = new QihooAccountManager(context, this, context.getMainLooper());
        }

        void waitReady() {
            synchronized (this) {
                // A timeout returns from wait without setting mDone, so the loop simply waits
                // again; only a callback ends it, and spurious wakeups are absorbed the same way.
                while (!mDone) {
                    try {
                        wait(mWaitTime);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        boolean isSuccess() {
            return mSuccess;
        }

        QihooAccountManager getAm() {
            return mAm;
        }

        @Override
        public void onServiceError(final int what) {
            // Error and disconnect both end the wait but leave mSuccess false, so the caller skips
            // the operation.
            mDone = true;
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected() {
            mDone = true;
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void onServiceConnected() {
            // mSuccess is set before notifyAll so a woken waiter sees it as true.
            mDone = true;
            mSuccess = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
