/*
 * Listens for account-list changes and cancelled operations broadcast by the account service and
 * forwards them to a listener, unpacking the extras into plain numbers. Registration happens in
 * the constructor, so events arrive as soon as the object exists and continue until close is
 * called.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class QihooAmMonitor {
    private static final String TAG = "ACCOUNT.QihooAmMonitor";

    private final Context mContext;
    private final IQihooAmMonitorListener mListener;
    private final LocalReceiver mReceiver;

    public QihooAmMonitor(Context context, IQihooAmMonitorListener listener) {
        mContext = context;
        mListener = listener;
        mReceiver = new LocalReceiver();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        intentFilter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        // Registered against the given context; close unregisters from that same context.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    public final void close() {
        // Exceptions are swallowed, so a second close, whose unregister throws because the
        // receiver is already gone, is harmless.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The try also covers the listener calls, so an exception thrown by a listener is
            // swallowed rather than escaping onReceive.
            try {
                final String action = intent.getAction();
                if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
                    // Missing extras default to 0, so a listener cannot tell an absent value from
                    // an explicit zero.
                    final int reason = intent.getIntExtra("reason", 0);
                    final int account = intent.getIntExtra("key_accounts_changed_account", 0);
                    // A null listener is allowed; events are then received and dropped.
                    if (mListener != null) {
                        mListener.onAccountsChanged(reason, account);
                    }
                } else if ("com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action)) {
                    final long requestSn = intent.getLongExtra("request_sn", 0L);
                    if (mListener != null) {
                        mListener.onOperationCanceled(requestSn);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
