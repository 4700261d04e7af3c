/*
 * Listens for the system broadcast sent when system dialogs close and turns its reason extra into
 * callbacks on the registered OnHomeClickListener. The receiver is registered on the application
 * context; callers pair registerHomeKeyReceiver with unregisterHomeKeyReceiver. A home-key reason
 * notifies the listener whenever one is set, a recent-apps reason does so only while
 * switchReceiver has not been set to true, and assist and lock reasons are only logged.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcherUtils {

    private OnHomeClickListener listener = null;
    private Context mContext = null;
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    private boolean hasSwitched = false;
    private boolean hasRegistered;

    public HomeWatcherUtils(Context context) {
        // The receiver is registered and unregistered on the application context, not on the
        // context passed in.
        mContext = context.getApplicationContext();
    }

    public void setOnHomeClickListener(OnHomeClickListener listener) {
        this.listener = listener;
    }


    /**
     * When true, recent-apps broadcasts stop reaching the listener; home-key broadcasts are
     * unaffected.
     */
    public void switchReceiver(boolean hasSwitched){
        this.hasSwitched = hasSwitched;
    }
    public void registerHomeKeyReceiver() {
        // Each call builds and registers a new receiver and replaces the reference to any earlier
        // one, which unregisterHomeKeyReceiver can then no longer reach.
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mHomeKeyReceiver, homeFilter);
        hasRegistered = true;
    }

    public void unregisterHomeKeyReceiver() {
        if(mHomeKeyReceiver != null && hasRegistered){
            try {
                // Exceptions from unregistering, such as for a receiver that is not currently
                // registered, are swallowed.
                mContext.unregisterReceiver(mHomeKeyReceiver);
            }catch (Exception e){

            }
        }

    }

    public interface OnHomeClickListener {
        public void onHomeClick(Context context);
    }

    public  class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(getClass().getName(), "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.d(getClass().getName(), "reason: " + reason);

                // The constant is compared first, so a missing reason extra (null) falls through
                // every branch without throwing.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    Log.d(getClass().getName(), "homekey");
                    if (listener != null) {
                        listener.onHomeClick(context);
                    }

                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    Log.d(getClass().getName(), "long press home key or activity switch");
                    if (listener != null && !hasSwitched) {
                        listener.onHomeClick(context);
                    }
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // 链接语音助手
                    Log.d(getClass().getName(), "assist");

                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                    Log.d(getClass().getName(), "lock");

                }
            }

        }
    }

}
