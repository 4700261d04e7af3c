/*
 * Retries SSO account reads, attaches and detaches on worker threads, up to mMaxGetAccountsCount
 * tries spaced mSleepWateTime ms apart, and hands each outcome back through mHandler. The Context
 * methods obtain the shared QihooSsoAPI, whose calls return null or false while its service
 * connection is still being set up, which is what the retries wait out. The read and delete paths
 * destroy that shared instance once their result is ready, then pass it on. Listeners receive null
 * or false when every try fails.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.IAccountManager;

/**
 * 封装SSO的AccountManager
 *
 */
public class SsoAccountManager implements IAccountManager {

    /**
     * Attempt cap used by all three retry paths: 5 tries, so with the 1000 ms pause a read that
     * keeps coming back empty gives up after about five seconds.
     */
    private int mMaxGetAccountsCount = 5;
    private int mSleepWateTime = 1000;
    /**
     * Created when the manager is constructed, so it is bound to that thread's Looper; results are
     * posted there rather than delivered on the worker thread, and the constructing thread must
     * have a Looper.
     */
    private Handler mHandler = new Handler();

    /**
     * 用于解决sso账号可能被异步初始化，导致比如这次进入app最后一个sso账号可能取不到
     *
     * @param ssoAPI
     * @param callback
     */
    public void getAccounts(final QihooSsoAPI ssoAPI, final IAccountManagerListener<QihooAccount[]> callback) {

        // The retry loop runs off the calling thread because it can sleep for seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                realGetAccounts(ssoAPI, 0, callback);
            }
        }).start();
    }

    /**
     * Recursive retry where currentTimes counts tries already made; an empty array is treated like
     * null, so both lead to a pause and another try. Trace: starting at 0, five empty reads raise
     * currentTimes to 5, and the sixth call takes the else branch and posts null.
     */
    private void realGetAccounts(final QihooSsoAPI ssoAPI, int currentTimes, final IAccountManagerListener<QihooAccount[]> callback) {
        if (currentTimes < mMaxGetAccountsCount) {
            currentTimes++;
            final QihooAccount[] accounts = ssoAPI.getAccounts();
            if (accounts != null && accounts.length > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(accounts);
                    }
                });
            } else {
                try {
                    Thread.sleep(mSleepWateTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the pause short; the retry still follows.
                    e.printStackTrace();
                }
                realGetAccounts(ssoAPI, currentTimes, callback);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }

    @Override
    public void getAccounts(final Context context, final IAccountManagerListener<QihooAccount[]> listener) {
        // getInstance returns the process-wide instance, so the destory in the callback below
        // tears down that shared connection and clears the singleton.
        final QihooSsoAPI ssoAPI = QihooSsoAPI.getInstance(context);
        getAccounts(ssoAPI, new IAccountManagerListener<QihooAccount[]>() {
            @Override
            public void onResult(QihooAccount[] data) {
                ssoAPI.destory();
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        });
    }

    @Override
    public void addAccounts(Context context, final QihooAccount account, final IAccountManagerListener<Boolean> listener) {
        final QihooSsoAPI ssoAPI = QihooSsoAPI.getInstance(context);
        // Same retry pattern as realGetAccounts written as a loop: isEnd stops it after the first
        // successful attach, and false is posted only after all five attempts fail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int currentTimes = 0;
                boolean isEnd = false;
                while (currentTimes < mMaxGetAccountsCount && !isEnd) {
                    currentTimes++;
                    boolean result = ssoAPI.attachAccount(account);
                    if (result) {
                        isEnd = true;
                        if (listener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(true);
                                }
                            });
                        }
                    } else {
                        try {
                            Thread.sleep(mSleepWateTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!isEnd && listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void deleteAccounts(Context context, final QihooAccount account, final IAccountManagerListener<Boolean> listener) {
        final QihooSsoAPI ssoAPI = QihooSsoAPI.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wrapper runs on mHandler's thread once posted, destroys the shared API, then
                // forwards the Boolean.
                realDeleteAccounts(ssoAPI, account, 0, new IAccountManagerListener<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        ssoAPI.destory();
                        if (listener != null) {
                            listener.onResult(data);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sleeps before every attempt, including the first, so a success takes at least one second.
     * The listener is posted through mHandler, not run on this worker thread.
     */
    private void realDeleteAccounts(QihooSsoAPI ssoAPI, QihooAccount account, int currentTimes, IAccountManagerListener<Boolean> listener) {
        // Copied into a final local so the anonymous Runnables can capture it.
        final IAccountManagerListener<Boolean> postListener = listener;
        if (currentTimes < mMaxGetAccountsCount) {
            try {
                Thread.sleep(mSleepWateTime);
            } catch (Exception e) {

            }
            boolean result = ssoAPI.detachAccount(account);
            if (result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postListener.onResult(true);
                    }
                });
            } else {
                // Passes the original listener, not a new wrapper, so each path posts the result
                // only once.
                realDeleteAccounts(ssoAPI, account, currentTimes + 1, listener);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    postListener.onResult(false);
                }
            });
        }
    }
}
