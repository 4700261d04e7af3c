/*
 * Keeps one long-lived connection to the SSO account service per process and exposes non-blocking
 * account operations over it. The constructor starts a dedicated HandlerThread and, on a separate
 * thread, builds the connection with that thread's Looper; service callbacks then flip done and
 * connected flags in LocalAm. Each operation runs only when connected and returns null or false
 * otherwise; when the flags show a finished but failed connection it reports the event, closes and
 * starts a fresh connection, so callers must retry. destory tears everything down and clears the
 * singleton so the next getInstance starts over.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.sso.IQihooSsoListener;

import java.util.concurrent.atomic.AtomicInteger;

public class QihooSsoAPI {
    private final String TAG = "ACCOUNT.QihooSsoAPI";

    private LocalAm mLocalAm = null;
    private HandlerThread mHandlerThread;
    private Context mContext;
    /**
     * Used only as a lock that serialises the connection-building threads createAm may start; its
     * integer value is not read here.
     */
    private AtomicInteger mutex = new AtomicInteger();

    private static QihooSsoAPI instance = null;

    private QihooSsoAPI(Context context) {
        this.mContext = context;
        mHandlerThread = new HandlerThread("sso_account_thread");
        mHandlerThread.start();
        createAm(context);
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized QihooSsoAPI getInstance(final Context context) {
        if (instance == null) {
            instance = new QihooSsoAPI(context);

            Log.d("TAG", "instance is null");
        } else {
            Log.d("TAG", "instance is not null");
        }
        return instance;
    }

    /**
     * @param context
     * @param from    <pre></pre> 来源
     * @param signKey <pre></pre> sign key
     * @param enKey   <pre></pre> 加密 key
     */
    @Deprecated
    public static QihooSsoAPI getInstance(final Context context, final String from, String signKey, String enKey) {
        // Sets the client keys before fetching the instance; if an instance already exists, the
        // keys still change but that same instance is returned.
        ClientAuthKey.initialize(from, signKey, enKey);
        return getInstance(context);
    }

    private final void createAm(final Context context) {
        // Setup runs on its own thread so neither the constructor nor the operations block on it;
        // until it assigns mLocalAm, operations see null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (mutex) {
                    // Several of these threads may be started in a row; under the lock only the
                    // first that finds mLocalAm null builds a connection and the rest do nothing.
                    if (mLocalAm == null) {
                        try {
                            mLocalAm = new LocalAm(context, mHandlerThread.getLooper());
                        } catch (Exception e) {
                            mLocalAm = null;
                        }
                    }
                }
            }
        }).start();
    }

    private final boolean isConnected() {
        boolean result = false;
        if (mLocalAm != null) {
            result = mLocalAm.isConnected();
        }
        return result;
    }

    /**
     * Trace: mLocalAm null gives true; not yet done, or done and connected, gives false; done and
     * not connected gives true. So true means either no connection object or a finished failed
     * attempt, and callers answer both by reconnecting.
     */
    private final boolean disconnected() {
        boolean result = true;
        if (mLocalAm != null) {
            if (!mLocalAm.isDone() || mLocalAm.isConnected()) {
                result = false;
            } else if (mLocalAm.isDone() && !mLocalAm.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    public final void close() {
        if (mLocalAm != null && mLocalAm.getAm() != null) {
            mLocalAm.getAm().close();
            // Marks the connection done and failed before dropping it, so anything still holding
            // this LocalAm sees it as disconnected.
            mLocalAm.disConnect();
            mLocalAm = null;
        }
    }

    public final void destory() {
        close();

        if (mHandlerThread != null) {
            // The field is cleared afterwards so a second destory skips this block.
            mHandlerThread.getLooper().quit();
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (instance != null) {
            // Clearing the singleton makes the next getInstance build a new instance with its own
            // thread and connection.
            instance = null;
        }
    }

    public final QihooAccount[] getAccounts() {
        QihooAccount[] rs = null;
        try {
            // While setup is still pending neither branch runs, and null is returned without
            // reconnecting; once a callback reports failure, the second check restarts setup.
            if (isConnected()) {
                rs = mLocalAm.getAm().getAccounts();
            }

            // Checked after the call, so a connection that a callback has marked failed by now
            // also triggers the reconnect.
            if (disconnected()) {
                AccountReportUtils.report(mContext, "getAccounts", new Report(null, "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }

        } catch (Exception e) {
            // An exception closes the connection without recreating it; the next call finds
            // mLocalAm null, treats that as disconnected and reconnects then.
            close();
            rs = null;
        }
        return rs;
    }

    public final boolean removeAccount(QihooAccount account) {
        boolean rs = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().removeAccount(account);
                // true means only that the call returned without throwing while connected; attach
                // and detach below follow this same sequence.
                rs = true;
            }

            if (disconnected()) {
                AccountReportUtils.report(mContext, "removeAccount", new Report(null, "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }

        } catch (Exception e) {
            close();
            rs = false;
        }
        return rs;
    }

    public final boolean attachAccount(QihooAccount account) {
        boolean rs = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().attachAccount(account);
                rs = true;
            }

            if (disconnected()) {
                AccountReportUtils.report(mContext, "attachAccount", new Report(null, "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }

        } catch (Exception e) {
            close();
            rs = false;
        }
        return rs;
    }

    public final boolean detachAccount(QihooAccount account) {
        boolean rs = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().detachAccount(account);
                rs = true;
            }

            if (disconnected()) {
                AccountReportUtils.report(mContext, "detachAccount", new Report(null, "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }

        } catch (Exception e) {
            close();
            rs = false;
        }
        return rs;
    }

    /**
     * Unlike the blocking variant in QihooAmAPI, no thread waits on this listener here; callbacks
     * only update the flags read by isConnected and disconnected.
     */
    private class LocalAm implements IQihooSsoListener {
        private boolean mDone;
        private boolean mSuccess;
        private final QihooAccountManager mAm;

        LocalAm(Context context, Looper looper) {
            // Receives the dedicated HandlerThread's Looper rather than the main one.
            mAm = new QihooAccountManager(context, this, looper);
        }

        public boolean isConnected() {
            return mSuccess;
        }

        public void disConnect() {
            mSuccess = false;
            mDone = true;
        }

        public boolean isDone() {
            return mDone;
        }

        QihooAccountManager getAm() {
            return mAm;
        }

        @Override
        public void onServiceError(final int what) {
            // Error and disconnect leave the connection done but failed, which disconnected
            // reports as true, so the next operation reconnects.
            mDone = true;
            mSuccess = false;
        }

        @Override
        public void onServiceDisconnected() {
            mDone = true;
            mSuccess = false;
        }

        @Override
        public void onServiceConnected() {
            mDone = true;
            mSuccess = true;
        }
    }
}
