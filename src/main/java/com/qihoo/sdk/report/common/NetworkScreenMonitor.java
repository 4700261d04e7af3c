/*
 * Relays connectivity changes and screen on/off broadcasts to registered StateListener objects.
 * addListener stores a listener in a shared copy-on-write set and calls register, which installs
 * one receiver on the application context and stops trying once the registered flag is set. For
 * each of the three actions the receiver logs and queues a NotifyTask on the executor from
 * EventReporter, and that task reads network state and calls the listeners. Removing a listener
 * never unregisters the receiver.
 */
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.sdk.report.event.EventReporter;

import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听网络和屏幕 然后执行任务
 * 
 */
public final class NetworkScreenMonitor {

    /**
     * Package-private so NotifyTask can iterate it; the copy-on-write set ignores duplicate
     * listeners and allows adds and removes while a task is iterating.
     */
    static Collection<StateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Set only after registerReceiver succeeds, so a failed attempt is tried again on the next
     * register call.
     */
    private static boolean registered = false;
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    try {
                        // A null action makes equals throw here, which is caught and logged below;
                        // actions other than the three filtered ones are ignored.
                        String action = intent.getAction();
                        CommonUtil.logDebug("BM", action);
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            CommonUtil.logDebug("BM", "网络状态已经改变");
                            // Each branch queues the work instead of running it in onReceive, so
                            // network queries and listener callbacks happen on the executor
                            // thread.
                            Runnable task = new NotifyTask(context, action);
                            EventReporter.getExecutor(context).execute(task);
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            CommonUtil.logDebug("BM", "屏幕已解锁");
                            Runnable task = new NotifyTask(context, action);
                            EventReporter.getExecutor(context).execute(task);
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            CommonUtil.logDebug("BM", "已锁屏");
                            Runnable task = new NotifyTask(context, action);
                            EventReporter.getExecutor(context).execute(task);
                        }
                    } catch (Throwable e) {
                        CommonUtil.logError("BM", "onReceive", e);
                    }
                }
            };

    /**
     * 注册广播
     * 
     * @param ctx ctx
     */
    public static void register(Context ctx) {
        CommonUtil.logDebug("BM", "StartRegisterReceiver:" + registered + ",listeners.size:"
                + listeners.size());

        if (!registered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                // The receiver is registered on the application context, not on the caller's own
                // context object.
                ctx.getApplicationContext().registerReceiver(receiver, filter);
                registered = true;
            } catch (Throwable e) {
                CommonUtil.logError("BM", "registerBroadcastReceiver", e);
            }
        }

        CommonUtil.logDebug("BM", "EndRegisterReceiver:" + registered + ",listeners.size:"
                + listeners.size());
    }

    /**
     * 添加一个监听器 注册广播
     * 
     * @param ctx ctx
     * @param listener listener
     */
    public static void addListener(Context ctx, StateListener listener) {
        // Added before register so the listener is already in the set when any later broadcast
        // task iterates it.
        listeners.add(listener);

        register(ctx);
    }

    /**
     * 移除一个监听器
     * 
     * @param listener listener
     */
    public static void removeListener(StateListener listener) {
        // The receiver stays registered even when the set becomes empty.
        listeners.remove(listener);
    }

    /**
     *
     * 网络与屏幕状态监听器
     */
    public static interface StateListener extends EventListener {
        /**
         * 屏幕解锁
         * 
         * @param isConnected 网络是否连接
         * @param netType 网络类型
         */
        void onScreenOn(boolean isConnected, int netType);

        /**
         * 网络状态改变
         * 
         * @param isConnected 网络是否连接
         * @param netType 网络类型
         */
        void onConnectivityChanged(boolean isConnected, int netType);

        /**
         * 屏幕锁屏
         */
        void onScreenOff();
    }
}
