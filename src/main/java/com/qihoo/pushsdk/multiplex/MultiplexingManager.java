/*
 * Settles which of several copies of the same push service keeps running, by broadcasts between
 * them. startCheck registers this object for the kill action, listens for TCP status broadcasts,
 * broadcasts this instance's start time, and then starts a one-second check loop on the handler.
 * When a kill broadcast from another copy arrives, onReceive compares start times: the copy that
 * started later ends up calling exitPush, and the earlier one answers with its own broadcast. If
 * the loop reaches 15 seconds after construction without exitPush having run, startPush restarts
 * push. release undoes the registrations and clears the state set by the constructor.
 */
package com.qihoo.pushsdk.multiplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushManufactureManager;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * 进程接力替换管理类
 *
 */

public class MultiplexingManager extends BroadcastReceiver {

    private static final String TAG = MultiplexingManager.class.getSimpleName();

    private Context context = null;                     //上下文，通过构造方法传入

    private MessageReceiver callback = null;              //回调接口，在进程接力结束后被回调

    private String processName = null;                  //当前进程名称

    private long startTime = 0;                         //当前进程启动时间

    private boolean exiting = false;                    //标记正在销毁进程标识

    private boolean alive = true;                       //当前进程状态标识

    private String killAction = null;                   //关闭广播的action

    private String logPrefix = null;                    //日志头信息

    /**
     * Static, so every instance in the process shares it. It is rebuilt on each TCP status
     * broadcast and sent along with this process's kill broadcasts.
     */
    public static String tcpLogMessage = null;              //tcp连接状态

    /**
     * 接收TCP状态广播，记录TCP消息
     */
    private BroadcastReceiver tcpStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("360sdk_plugin_push_tcp_status".equals(action)) {
                String packname;
                String status;
                try {
                    packname = intent.getStringExtra("360sdk_plugin_push_tcp_status_pkname_key");
                    status = intent.getStringExtra("360sdk_plugin_push_tcp_status_str_key");
                } catch (Exception ignore) {
                    LogUtils.d(TAG, "mTCPStatusReceiver try to receive bad data");
                    return;
                }
                LogUtils.d(TAG, "mTCPStatusReceiver-packname:"
                        + (TextUtils.isEmpty(packname) ? "null" : packname)
                        + " , status: " + (TextUtils.isEmpty(status) ? "null" : status));
                // Reset first so that a broadcast carrying neither extra leaves an empty string,
                // and sendKillBroadcast then omits the TCP extra.
                tcpLogMessage = "";
                if (!TextUtils.isEmpty(packname)) {
                    tcpLogMessage = "TCP消息来自：【" + packname + "】";
                }
                if (!TextUtils.isEmpty(status)) {
                    tcpLogMessage += status;
                }
            }
        }
    };

    //消息回调机制处理
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 1 comes from checkTask. Handling it posts checkTask again after 1000 ms,
            // which keeps the loop going.
            if (msg != null && msg.what == 1) {
                scheduleCheck();
            }
        }
    };

    Runnable checkTask = null;                //消息回调

    /**
     * Cleared once the loop stops. While it is false, checkTask sends no further message 1.
     */
    boolean checking = true;                  //检测是否继续进行


    /**
     * The argument must be both a Context and a MessageReceiver, or the casts throw
     * ClassCastException. If it is null, no field is set and logPrefix stays null. startTime is
     * taken here, so both the broadcast comparison and the 15-second window count from
     * construction, not from startCheck.
     */
    public <T> MultiplexingManager(T t, String killAction, String prefix) {
        if (t != null) {
            context = (Context) t;
            callback = (MessageReceiver) t;
            this.killAction = killAction;
            this.logPrefix = prefix + "-(" + context.getPackageName() + ")：";
            startTime = System.currentTimeMillis();
            exiting = false;
            alive = true;
            // Holds the package name, which is the value sent as the sender name in kill
            // broadcasts.
            processName = context.getPackageName();
        }
    }

    /**
     * True from construction until exitPush or startPush runs. release sets it back to true.
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * 开始多路复用检测
     */
    public void startCheck() {
        LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:"
                + startTime + ")：------------ PUSH 推送多路复用检测开始 ------------");
        //注册广播接收器
        registerKillReceiver();
        // Registered before sendKillBroadcast so that the TCP status, if it has already arrived,
        // can go out with the kill broadcast.
        registerTcpStatusReceiver();
        //发送广播
        sendKillBroadcast();
        //消息回调定时器
        startDelayedCheck();
    }

    /**
     * 退出，和构造方法一一对应
     */
    public void release() {
        // Both receivers are unregistered before context is cleared, because the unregister
        // methods do nothing once context is null.
        unregisterKillReceiver();
        unregisterTcpStatusReceiver();
        context = null;
        callback = null;
        startTime = 0;
        processName = null;
        exiting = false;
        alive = true;
    }

    /**
     * 注册广播接收器
     */
    private void registerKillReceiver() {
        // Without a context this instance cannot take part in the arbitration, so it shuts itself
        // down.
        if (context == null) {
            exitPush();
        } else {
            try {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：注册【push service 自杀广播】接收器 ");
                IntentFilter filter = new IntentFilter();
                filter.addAction(killAction);
                // Registers this manager itself, so kill broadcasts arrive in the onReceive below.
                context.registerReceiver(this, filter);//注册广播接收器
            } catch (Throwable e) {
                LogUtils.e(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：多路复用检测异常 registerKillPushServiceReceiver , error：" + e.toString());
                exitPush();
            }
        }
    }

    /**
     * 取消注册广播接收器
     */
    private void unregisterKillReceiver() {
        if (context != null) {
            try {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：注销 XXX【push service 自杀广播】接收器");
                // Android throws IllegalArgumentException when the receiver was never registered.
                // The catch turns that into a log line, so release before startCheck is harmless.
                context.unregisterReceiver(this);
            } catch (Throwable e) {
                LogUtils.e(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：多路复用检测异常 unregisterKillPushServiceReceiver , error：" + e.toString());
            }
        }
    }

    /**
     * 注册tcp广播监听器
     */
    private void registerTcpStatusReceiver() {
        // With no context nothing is registered, and the unregister call below returns without
        // acting.
        if (context == null) {
            LogUtils.d(TAG, "registerTCPIsSuccessReceiver  , mContext is null.");
            unregisterTcpStatusReceiver();
        } else {
            try {
                LogUtils.d(TAG, "：注册【TCP状态通知】接收器 ");
                IntentFilter filter = new IntentFilter();
                filter.addAction("360sdk_plugin_push_tcp_status");
                context.registerReceiver(tcpStatusReceiver, filter);
            } catch (Throwable e) {
                LogUtils.e(TAG, "TCP检测异常 registerTCPIsSuccessReceiver , error：", e);
                unregisterTcpStatusReceiver();
            }
        }
    }

    /**
     * 取消注册tcp广播监听器
     */
    private void unregisterTcpStatusReceiver() {
        if (context != null) {
            try {
                LogUtils.d(TAG, "注销 XXX【TCP 状态】接收器");
                context.unregisterReceiver(tcpStatusReceiver);
            } catch (Throwable e) {
                LogUtils.e(TAG, e.toString());
            }
        }
    }


    /**
     * 多路复用，退出push
     */
    private void exitPush() {
        // Set before the callback runs so that checkTask, on its next run, stops the loop and does
        // not call startPush.
        exiting = true;
        if (callback != null) {
            LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：===== 退出 =====");
            callback.shutdown();
        }
        alive = false;

        if (context != null) {
            // Uses the application context for the manufacturer channel, so the unregister and
            // turn-off are not tied to the lifetime of the passed component.
            PushManufactureManager.getInstance().unregister(context.getApplicationContext());
            PushManufactureManager.getInstance().turnOffPush(context.getApplicationContext());
        }

    }

    /**
     * 多路复用，启动push
     */
    private void startPush() {
        // Clears the exiting flag, asks the callback to restart push, then fetches the
        // manufacturer, registers with it and turns push on, in that order.
        exiting = false;
        if (callback != null) {
            LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：===== 启动 =====");
            callback.restartPush();
        }
        alive = false;

        if (context != null) {
            PushManufactureManager.getInstance().getPushManufacturer(context.getApplicationContext());
            PushManufactureManager.getInstance().register(context.getApplicationContext());
            PushManufactureManager.getInstance().turnOnPush(context.getApplicationContext());
        }
    }

    /**
     * 发送关闭广播
     */
    private void sendKillBroadcast() {
        if (context == null) {
            exitPush();
        } else {
            try {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：发送【push service 自杀广播】 ");
                Intent intent = new Intent(killAction);
                // The start time is the value receivers compare. The package name and TCP log are
                // used only in their log lines.
                intent.putExtra("360sdk_plugin_kill_push_service_param_time", startTime);
                intent.putExtra("360sdk_plugin_kill_push_service_param_service_pname", processName);
                //此处发送的是tcp状态
                if (!TextUtils.isEmpty(tcpLogMessage)) {
                    intent.putExtra("360sdk_plugin_kill_push_service_param_tcp_log", tcpLogMessage);
                }
                context.sendBroadcast(intent);
            } catch (Exception e) {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime +
                        ")：多路复用检测异常 sendKillPushServiceBroadcast, error：" + e.toString());
                exitPush();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Worked case: A starts at 1000 and B at 2000. B broadcasts 2000. A sees 2000 > 1000 and
        // rebroadcasts 1000. B sees 1000 < 2000 and exits. Each copy also receives its own
        // broadcast, and the equal times are ignored.
        if (context != null && intent != null) {
            String comPkName = null;
            String tcpStatus = null;
            long comTime;

            //1,获取发送方包名
            try {
                // Extras are read inside try blocks because reading them can throw on a bad
                // bundle. A missing name or status falls back to a fixed label.
                comPkName = intent.getStringExtra("360sdk_plugin_kill_push_service_param_service_pname");
            } catch (Exception ignore) {
            }
            if (TextUtils.isEmpty(comPkName)) {
                comPkName = "544以下发送的广播无来源";
            }

            //2,获取发送方tcp状态
            try {
                tcpStatus = intent.getStringExtra("360sdk_plugin_kill_push_service_param_tcp_log");
            } catch (Exception ignore) {
            }
            if (TextUtils.isEmpty(tcpStatus)) {
                tcpStatus = "tcp链接状态未知";
            }

            //3,获取发送方启动时间
            try {
                // A missing time reads as 0, which the first branch below logs and ignores.
                comTime = intent.getLongExtra("360sdk_plugin_kill_push_service_param_time", 0);
            } catch (Exception e) {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：解析【push service 自杀广播】参数发生异常, error：" + e.toString());
                return;
            }

            //比较启动时间，启动较早的一方退出
            if (comTime == 0) {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：接收到【push service 自杀广播】参数异常 （comTime == 0）");
            } else if (comTime == startTime) {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：接收到【push service 自杀广播】启动参数为自己的启动时间，广播来源：" + comPkName + "(" + tcpStatus + ")");
            } else {
                LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：接收到【push service 自杀广播】参数为 comTime：" + comTime + "，广播来源：" + comPkName + "(" + tcpStatus + ")");
                if (comTime > startTime) {
                    LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：发送【push service 自杀广播】的 service 启动时间较晚， 需要关闭发送广播的service。广播来源：" + comPkName +
                            "(" + tcpStatus + ")");
                    // The sender started later, so this copy rebroadcasts its older start time to
                    // make the sender exit.
                    sendKillBroadcast();    //comTime较大，重新发送广播，让发送方退出
                } else {
                    LogUtils.d(TAG, logPrefix + "(TID:" + processName + ", ST:" + startTime + ")：发送【push service 自杀广播】的 service 启动时间较早， 需要关闭当前的service。广播来源：" + comPkName +
                            "(" + tcpStatus + ")");
                    // The sender started earlier, so this copy is the newer one and shuts itself
                    // down.
                    exitPush();//comTime较小，退出当前service
                }
            }
        }
    }

    /**
     * 1秒后再次执行检测任务
     */
    private void scheduleCheck() {
        // Does nothing before startDelayedCheck has built checkTask.
        if (handler != null && checkTask != null) {
            handler.postDelayed(checkTask, 1000);
        }
    }

    private void startDelayedCheck() {
        // The loop is only set up when a context and a callback exist, that is, after a non-null
        // constructor argument and before release.
        if (context != null && callback != null) {
            checking = true;
            checkTask = new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    // Example: with startTime at 0, runs at about 1 s, 2 s and so on each send
                    // message 1. The first run at 15 s or later stops the loop and posts
                    // startPush, unless exitPush has already set exiting.
                    if (exiting || currentTime - startTime >= 15 * 1000) {
                        checking = false;
                        if (!exiting) {
                            if (callback != null) {
                                // startPush is posted, not called, so it runs as its own step on
                                // the handler thread after checkTask returns.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPush();
                                    }
                                });
                            }
                        }
                    } else {
                        if (checking) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            };

            // The first run comes after 1000 ms. Each later run comes from dispatchMessage through
            // message 1.
            scheduleCheck();
        }
    }

}
