/*
 * Runs on the executor for one broadcast action, reading the network category and availability
 * once and passing them to each listener in NetworkScreenMonitor.listeners through the callback
 * matching the action.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.sdk.report.BaseTask;

final class NotifyTask extends BaseTask {

    final Context context;
    final String action;

    /**
     * 通知事件
     * 
     * @param context context
     * @param action action
     */
    NotifyTask(Context context, String action) {
        super(false);
        this.context = context;
        this.action = action;
    }

    @Override
    public final void doTask() throws Throwable {
        try {
            // Read before the loop so every listener gets the same values.
            int netType = CommonUtil.getNetworkCategory(context);
            boolean isConnected = CommonUtil.isNetworkAvailable(context);
            for (NetworkScreenMonitor.StateListener l : NetworkScreenMonitor.listeners) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    l.onConnectivityChanged(isConnected, netType);
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    l.onScreenOn(isConnected, netType);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    l.onScreenOff();
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError("BM", "", e);
        }
    }
}
