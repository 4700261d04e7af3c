/*
 * Keeps one long-lived push socket alive for a device: it fetches a server endpoint from
 * IpListManager, connects through a SocketConnector, binds the device, then exchanges pings and
 * pongs and acknowledges incoming messages. The flow runs start → loadConfig → onConfigLoad →
 * startConnect → onConnected → bind → onRecvBindAck → sendPing, and each pong schedules the next
 * ping. Any failure along the way (config error, connect or bind timeout, missing pong) goes
 * through reconnect, which waits with exponential back-off and then reloads the config. Connect
 * and send work runs as tasks on a single-thread scheduled executor. The isConnecting flag,
 * mSocketChannel and lastRecvTimestamp together decide whether a new attempt may start.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.event.ResponseTimeOutEvent;
import com.qihoo.pushsdk.event.ResponseTimeOutManager;
import com.qihoo.pushsdk.event.SendErrorCallback;
import com.qihoo.pushsdk.codec.ConnectionListener;
import com.qihoo.pushsdk.codec.FrameCodec;
import com.qihoo.pushsdk.config.ClientState;
import com.qihoo.pushsdk.config.ConfigInfo;
import com.qihoo.pushsdk.config.IpEndpoint;
import com.qihoo.pushsdk.config.IpListManager;
import com.qihoo.pushsdk.connection.SocketConnector;
import com.qihoo.pushsdk.observer.PushEventListener;
import com.qihoo.pushsdk.observer.PushMessageObserver;
import com.qihoo.pushsdk.model.BindRequest;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.message.PacketFactory;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 长连接核心类
 */
public class PushClient implements IpListManager.ConfigListener, PushEventListener<MessagePacket> {
    private static final String TAG = PushClient.class.getSimpleName();
    /**
     * Device id sent in the bind request; stop() sets it to null.
     */
    public String mDeviceId;
    /**
     * Single-thread executor, so connect, send, ping and reconnect tasks run one at a time; stop()
     * shuts it down and sets it to null.
     */
    private ScheduledExecutorService mScheduleExecutorService;
    private SocketChannel mSocketChannel;
    /**
     * 使用的连接地址
     */
    private IpEndpoint mUsedPushConfig;
    /**
     * Endpoint loader; it reports back through onConfigLoad.
     */
    private IpListManager mConfigDispatcher;
    /**
     * Shared singleton that supplies the app key and the connect, bind and ping timeouts.
     */
    private final ClientState mStackConfig;
    /**
     * Set to the same object as mConnection in startConnect; it tracks pending timeout tasks and
     * receives acked packets.
     */
    private ResponseTimeOutManager mResponseTimeOutEventManager;

    /**
     * True from the start of a connect attempt until onConnected, a failure or a timeout clears
     * it; isWorking uses it to block parallel attempts.
     */
    private boolean isConnecting;
    private ScheduledFuture<?> mReconnectingFuture;
    /**
     * 重连次数
     */
    private int mReconnectCount;

    private ScheduledFuture<?> mSendPingFuture;
    /**
     * Time of the last bind ack, pong or message; isConnected treats the link as stale once this
     * is too old.
     */
    private long lastRecvTimestamp;
    private PushMessageObserver pushMessageObserver;
    /**
     * Once set by stop() it is never cleared, so this instance cannot be restarted.
     */
    private boolean isStop = false;
    private Context mContext;

    // 网络链接
    private SocketConnector mConnection;

    /**
     * The observer argument is cast to both PushMessageObserver and Context, so it must implement
     * both or the cast throws.
     */
    public <T> PushClient(String id, T pushMessageObserver) {
        mDeviceId = id;
        mScheduleExecutorService = Executors.newScheduledThreadPool(1);
        mConfigDispatcher = IpListManager.getInstance(AppContext.getContext());
        mStackConfig = ClientState.getInstance();
        this.pushMessageObserver = (PushMessageObserver) pushMessageObserver;
        this.mContext = (Context) pushMessageObserver;
    }

    /**
     * 启动推送客户端，包括连接、接收、发送心跳包
     */
    public boolean start() {
        // After stop() this returns true without doing anything.
        if (isStop) {
            return true;
        }
        if (isWorking()) {
            // we can't start the client if the thread is running!
            // otherwise there may be two connecting tasks running;
            return true;
        }
        setConnecting(true);

        if (mReconnectingFuture != null && !mReconnectingFuture.isDone()) {
            // has a reconnecting task in schedule
            mReconnectingFuture.cancel(true);
        }
        // Clears any previous socket and pending timeouts before the new attempt; the back-off
        // count restarts at 0 below.
        disconnect();
        mReconnectCount = 0;
        // The rest of the connect happens asynchronously in onConfigLoad; the return value is true
        // in every case.
        mConfigDispatcher.loadConfig(this, true);
        return true;
    }

    public void stop() {
        if (isStop == false) {
            // The flag is set first so that tasks still queued or running see it and exit before
            // the fields below are set to null.
            isStop = true;
            if (mResponseTimeOutEventManager != null) {
                mResponseTimeOutEventManager.clear();
                mResponseTimeOutEventManager = null;
            }
            if (mScheduleExecutorService != null) {
                mScheduleExecutorService.shutdownNow();
                mScheduleExecutorService = null;
            }
            mConfigDispatcher = null;
            pushMessageObserver = null;
            mDeviceId = null;
            disconnect();
        }
    }

    /**
     * Either an open, fresh link or an attempt in progress counts as working; start and reconnect
     * both refuse to begin another attempt then.
     */
    public boolean isWorking() {
        return isConnected() || isConnecting;
    }

    private void setConnecting(boolean isConnecting) {
        LogUtils.d(TAG, "setConnecting:" + isConnecting);
        this.isConnecting = isConnecting;
    }

    /**
     * Returns whether the socket connects the server.
     */
    public synchronized boolean isConnected() {
        // An open socket is not enough on its own: with a ping interval of 60000 ms, the link
        // counts as disconnected once more than 70000 ms pass without a bind ack, pong or message.
        boolean connected = (mSocketChannel != null) && mSocketChannel.isConnected();
        if (connected) {
            connected = mUsedPushConfig != null
                    && System.currentTimeMillis() - lastRecvTimestamp < mUsedPushConfig.getPingInterval() + 10000L;
        }

        LogUtils.d(TAG, "isConnected:" + connected);

        return connected;
    }

    public String getUid() {
        return mDeviceId;
    }

    @Override
    public void onConfigLoad(ConfigInfo configInfo, IpEndpoint pushConfig, boolean success, int reason,
                             boolean isCache) {
        if (isStop) {
            return;
        }
        // All three conditions must hold; otherwise the endpoint is dropped and the failure reason
        // decides between retrying and cancelling.
        if (success && pushConfig != null && configInfo != null) {
            // 连接服务器
            mUsedPushConfig = pushConfig;
            startConnect();
        } else {
            setConnecting(false);

            LogUtils.d(TAG, "onConfigLoad failed ,try again reason:" + reason);
            mUsedPushConfig = null;
            // reason 1: network is not connected
            if (reason != 1) {
                LogUtils.d(TAG, "onConfigLoad failed!!!");
                // Any reason other than 1 leads to a back-off retry; reason 1 instead notifies the
                // observer that the connection was cancelled.
                reconnect();
            } else {
                LogUtils.d(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
                if (pushMessageObserver != null) {
                    pushMessageObserver.onConnectCanceled();
                }
            }
        }
    }

    private void startConnect() {
        if (isStop) {
            return;
        }

        if (mUsedPushConfig == null) {
            LogUtils.d(TAG, "startConnect mUsedPushConfig is null");
            return;
        }

        // A fresh connector is made for each attempt; it doubles as the timeout manager, and its
        // listener routes socket events back into this class.
        mConnection = new SocketConnector(new ConnectionListener(this), new FrameCodec());
        mResponseTimeOutEventManager = mConnection;

        final InetSocketAddress address = new InetSocketAddress(mUsedPushConfig.getHost(), mUsedPushConfig.getPort());
        // The connect runs on the executor with no delay; IOException from connect clears the
        // connecting flag and falls back to reconnect.
        mScheduleExecutorService.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "[PushStackAgent try connecting remote]");
                    mConnection.connect(address);
                    // 添加超时回调
                    mResponseTimeOutEventManager.addTask(new ResponseTimeOutEvent(ResponseTimeOutEvent.eventIdBase + "",
                            mStackConfig.getConnectTimeout(), new ResponseTimeOutEvent.TimeOutCallback() {
                        @Override
                        public void onTimeOut(String eventId, boolean isWriteTimeout) {
                            // Only a timeout reported with isWriteTimeout set counts as a connect
                            // failure; this task is keyed by eventIdBase and removed again in
                            // onConnected.
                            if (isWriteTimeout == true) {
                                LogUtils.d(TAG, "onEvent connecting timeout");
                                setConnecting(false);
                                reconnect();
                            }
                        }
                    }));
                } catch (IOException e) {
                    LogUtils.e(TAG, "connect exception ", e);
                    setConnecting(false);
                    reconnect();
                }
            }
        }, 0, TimeUnit.MILLISECONDS);

    }

    /**
     * Synchronized so that two failure paths cannot both schedule a retry.
     */
    private synchronized void reconnect() {
        if (isStop) {
            return;
        }

        // A retry is pointless while an attempt is running or the link is alive; callers that want
        // a retry clear isConnecting before calling.
        if (isWorking() == true) {
            return;
        }

        // At most one retry is scheduled at a time; later failures while it waits are ignored.
        if (mReconnectingFuture != null && !mReconnectingFuture.isDone()) {
            return;
        }

        disconnect();
        // The delay is computed before the count is incremented, so after start() the waits run
        // 1000, 2000, 4000 ms and so on.
        long pendingTime = getNextLoadConfigPending();
        LogUtils.d(TAG, "[======= reconnect =======] pendingTime:" + pendingTime);

        mReconnectCount++;
        mReconnectingFuture = mScheduleExecutorService.schedule(new Runnable() {

            @Override
            public void run() {
                if (isStop) {
                    return;
                }

                // The state may have changed during the wait, so the check is repeated before the
                // config is loaded again.
                if (isWorking() == true) {
                    return;
                }

                setConnecting(true);
                mConfigDispatcher.loadConfig(PushClient.this, true);
            }
        }, pendingTime, TimeUnit.MILLISECONDS);

    }

    /**
     * 下一次加载配置的等待时间
     */
    private long getNextLoadConfigPending() {
        LogUtils.d(TAG, "getNextLoadConfigPending mGetDispatchListFailedCount:" + mReconnectCount);
        // Delay = 1000 × 2^mReconnectCount ms; for example, a count of 3 gives 8000 ms. A
        // successful bind ack or start() resets the count.
        long pendingTime = (long) (1000.0 * Math.pow(2, mReconnectCount));
        return pendingTime;
    }

    private void bind() {
        if (isStop) {
            return;
        }

        // Binding needs both an open socket and a chosen endpoint; if either is missing the client
        // falls back to a full reconnect.
        if ((mSocketChannel != null) && mSocketChannel.isConnected()) {
            if (mUsedPushConfig == null) {
                LogUtils.d(TAG, "bind mUsedPushConfig is null");
                reconnect();
                return;
            }

            LogUtils.d(TAG, "bind mDeviceId:" + mDeviceId);

            // The bind request carries the app key from ClientState and this client's device id,
            // and is packed together with the endpoint.
            BindRequest bindModel = new BindRequest();
            bindModel.setAppKey(mStackConfig.getAppKey());
            bindModel.setDeviceId(mDeviceId);

            MessagePacket packet = PacketFactory.buildReportPacket(bindModel, mUsedPushConfig);
            try {
                // Sent with no delay; the bind timeout task is registered only after the write
                // succeeds.
                sendMessage(packet, 0, new ResponseTimeOutEvent(packet, mStackConfig.getBindTimeout(),
                        new ResponseTimeOutEvent.TimeOutCallback() {
                            @Override
                            public void onTimeOut(String eventId, boolean isWriteTimeout) {
                                LogUtils.d(TAG, "bind ack timeout eventId:" + eventId);
                                // A missing bind ack is handled like a dropped link: the socket is
                                // torn down and a retry is scheduled.
                                onDisconnected();
                            }
                        }), null);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        } else {
            LogUtils.d(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
            reconnect();
        }
    }

    @Override
    public void onConnected(SocketChannel socketChannel) {
        setConnecting(false);
        LogUtils.d(TAG, "PushClient onConnected ");
        // A null channel is treated as a failed connect.
        if (socketChannel == null) {
            onDisconnected();
            return;
        }
        this.mSocketChannel = socketChannel;

        // Cancels the connect timeout registered in startConnect, matched by the same eventIdBase
        // key.
        if (mResponseTimeOutEventManager != null) {
            mResponseTimeOutEventManager.removeTask(ResponseTimeOutEvent.eventIdBase + "");
        }

        bind();
    }

    @Override
    public void onDisconnected() {
        LogUtils.d(TAG, "PushClient onDisconnected ");
        // isConnecting is cleared first because reconnect returns early while isWorking is true.
        setConnecting(false);
        disconnect();
        reconnect();
    }

    /**
     * Closes the connector and channel and clears all pending timeout tasks; errors from close are
     * ignored. mConnection keeps its reference, but sends are skipped while mSocketChannel is
     * null.
     */
    private synchronized void disconnect() {
        LogUtils.d(TAG, "[disconnect]");

        if (mConnection != null) {
            mConnection.disconnect();
        }

        if (mSocketChannel != null) {
            try {
                LogUtils.d(TAG, "mSocketChannel!=null,try to close");
                mSocketChannel.close();
            } catch (Exception e) {
            }
            mSocketChannel = null;
        }

        if (mResponseTimeOutEventManager != null) {
            mResponseTimeOutEventManager.clear();
        }

    }

    @Override
    public void onRecvPong(MessagePacket packet) {
        if (mUsedPushConfig == null) {
            LogUtils.v(TAG, "onRecvPong mUsedPushConfig is null");
            return;
        }

        // Keeps the link fresh for isConnected, then hands the pong to the timeout manager and
        // schedules the next ping, which keeps the heartbeat going.
        lastRecvTimestamp = System.currentTimeMillis();
        try {
            if (mResponseTimeOutEventManager != null) {
                mResponseTimeOutEventManager.addMessage(packet);
            }
            sendPing();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRecvBindAck(MessagePacket packet) {
        LogUtils.d(TAG, "PushClient onRecvBindAck");
        if (mUsedPushConfig == null) {
            LogUtils.v(TAG, "onRecvBindAck mUsedPushConfig is null");
            return;
        }
        // Any value of header "r" other than "0", including a missing one, leaves the bind
        // unconfirmed: no observer callback and no heartbeat.
        if (!TextUtils.equals(packet.getHeader("r"), "0")) {
            LogUtils.d(TAG, "onRecvBindAck bind result server tell client r:0 success，r:1 fail");
            return;
        }

        // bind success, reset reconnect count to 0
        mReconnectCount = 0;
        // A confirmed bind resets the back-off and marks the link fresh before the observer is
        // told it is connected.
        lastRecvTimestamp = System.currentTimeMillis();
        try {
            if (pushMessageObserver != null) {
                pushMessageObserver.onConnected();
            }

            if (mResponseTimeOutEventManager != null) {
                mResponseTimeOutEventManager.addMessage(packet);
            }

            // 启动心跳
            sendManufacturerDeviceToken("");
            sendPing();
        } catch (Exception e) {
            LogUtils.e(TAG, "onRecvBindAck exception ", e);
        }
    }

    private void sendPing() throws IOException {
        // At most one ping waits in the executor; a second pong that arrives before it runs does
        // not add another.
        if ((mSendPingFuture != null) && !mSendPingFuture.isDone()) {
            // has a ping task in schedule
            LogUtils.d(TAG, "Schedule to send ping, but has ping in schedule already！");
            return;
        }

        MessagePacket pingPacket = PacketFactory.buildHeartbeatPacket();
        // The ping is delayed to 15000 ms before the ping interval (for example 45000 ms for a
        // 60000 ms interval), and it gets a pong timeout once it is written.
        sendMessage(pingPacket, mUsedPushConfig.getPingInterval() - 15000L, new ResponseTimeOutEvent(pingPacket,
                mStackConfig.getPingTimeout(), new ResponseTimeOutEvent.TimeOutCallback() {
            @Override
            public void onTimeOut(String eventId, boolean isWriteTimeout) {
                LogUtils.d(TAG, "pong timeout eventId:" + eventId);
                // A missing pong only starts a retry if isWorking is false, which depends on the
                // lastRecvTimestamp age check in isConnected.
                reconnect();
            }
        }), null);
    }

    @Override
    public void onRecvUnbindAck(MessagePacket packet) {
        if (pushMessageObserver != null) {
            pushMessageObserver.onConnectCanceled();
        }

        if (mResponseTimeOutEventManager != null) {
            mResponseTimeOutEventManager.addMessage(packet);
        }
    }

    @Override
    public void onRecvMessage(MessagePacket packet) {
        lastRecvTimestamp = System.currentTimeMillis();

        // An ack is sent only when the packet carries an "ack" header and the observer reports
        // that it delivered the message.
        String realAck = packet.getHeader("ack");
        boolean isSendMessageToApp = false;
        if (pushMessageObserver != null) {
            isSendMessageToApp = pushMessageObserver.dispatchMessages(packet);
        }
        if (TextUtils.isEmpty(realAck) || !isSendMessageToApp) {
            LogUtils.e(TAG,
                    String.format("the ack is null and isSendMessageToApp:%b,please check", isSendMessageToApp));
            return;
        }

        // The ack is sent at once without a timeout event or error callback.
        MessagePacket ack = PacketFactory.buildAckPacket(realAck);
        try {
            sendMessage(ack, 0, null, null);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onSendPing(MessagePacket packet, boolean isSuccess) {
    }

    @Override
    public void onSendBind(MessagePacket packet, boolean isSuccess) {
    }

    @Override
    public void onSendMsgAck(MessagePacket packet, boolean isSuccess) {
    }

    @Override
    public void onSendUnBind(MessagePacket packet, boolean isSuccess) {
    }

    @Override
    public void onRecvManufacturerTokenAck(MessagePacket packet) {
        // Records the send time as a millisecond string; sendManufacturerDeviceToken reads it for
        // its 24-hour limit.
        SharePreferenceUtils.getInstance(AppContext.getContext()).setSendTokenLastTime(
                System.currentTimeMillis() + "");
    }

    @Override
    public void onRecvAliasAck(MessagePacket packet) {
        try {
            // 发送通知
            if (mContext != null && packet != null && packet.getOp() == 0x11) {
                // Only packets with op 0x11 are forwarded; header "f" equal to "0" marks success,
                // and an empty "sa" header is reported as an unset rather than a set. Any
                // throwable is ignored.
                Intent intent = new Intent(mContext.getApplicationContext(), PushLocalService.class);
                String alias = packet.getHeader("sa");
                intent.putExtra("set_alias_success", TextUtils.equals(packet.getHeader("f"), "0") ? true : false);
                if (TextUtils.isEmpty(alias)) {
                    intent.putExtra("unset_alias", "");
                } else {
                    intent.putExtra("set_alias", alias);
                }
                mContext.startService(intent);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing after stop(). The task checks the stop flag and the connection again when it
     * runs, registers the timeout event only after a successful write, and passes send errors to
     * errorCallback if one is given.
     */
    public void sendMessage(final MessagePacket packet, long delay, final ResponseTimeOutEvent event,
                            final SendErrorCallback errorCallback) throws IOException {
        if (isStop) {
            return;
        }

        ScheduledFuture<?> future = mScheduleExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    return;
                }

                if (mConnection == null || mSocketChannel == null) {
                    return;
                }

                try {
                    mConnection.send(mSocketChannel, packet);
                    if (event != null) {
                        LogUtils.d(TAG, "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
                        if (mResponseTimeOutEventManager != null) {
                            mResponseTimeOutEventManager.addTask(event);
                        }
                    }
                } catch (Exception e) {
                    if (errorCallback != null) {
                        errorCallback.onError(e);
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);

        // Packets with op 0 store their future so that sendPing can tell a ping is already
        // scheduled.
        if (packet.getOp() == 0) {
            // save the ping scheduler
            mSendPingFuture = future;
        }
    }

    public void sendCommand(String operatorType, String value) {
        // Names are matched without regard to case; set and unset both send a session packet built
        // from value, and unknown types are ignored.
        if ("set_alias".equalsIgnoreCase(operatorType)) {
            sendMessage(PacketFactory.buildSessionPacket(value));
        } else if ("unset_alias".equalsIgnoreCase(operatorType)) {
            sendMessage(PacketFactory.buildSessionPacket(value));
        } else if ("manufacturer_token".equalsIgnoreCase(operatorType)) {
            sendManufacturerDeviceToken(value);
        }
    }

    private void sendManufacturerDeviceToken(String token) {

        // Uses the stored token when none is given, and sends nothing if that is empty too.
        if (TextUtils.isEmpty(token)) {
            token = SharePreferenceUtils.getInstance(AppContext.getContext()).getManufacturerDeviceToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }
        }
        String lastTime = SharePreferenceUtils.getInstance(AppContext.getContext()).getSendTokenLastTime();
        if (!TextUtils.isEmpty(lastTime)) {
            try {
                // The difference is taken as an absolute value, so a send time 10 hours ago, or
                // one that lies in the future, still blocks the send; an unparsable time is
                // ignored and the token is sent.
                long time = Long.valueOf(lastTime);
                // 24小时内不重复发送
                if (Math.abs(time - System.currentTimeMillis()) < 24 * 60 * 60 * 1000L) {
                    return;
                }
            } catch (Exception e) {
            }
        }
        sendMessage(PacketFactory.buildDeviceTokenPacket(token));
    }

    /**
     * Turns a failed op 0x11 send into an unsuccessful alias result for the app; the alias is the
     * "sa" header, or empty when that header is empty.
     */
    private void sendErrorCallback(Context context, MessagePacket packet) {
        // 设置别名发送失败时的回调
        if (packet.getOp() == 0x11) {
            String setAlias = packet.getHeader("sa");
            if (TextUtils.isEmpty(setAlias)) {
                PushMessageModel pushMessageModel = new PushMessageModel();
                pushMessageModel.messageSource = "qihoo";
                pushMessageModel.messageType = "key_on_set_alias";
                pushMessageModel.alias = "";
                pushMessageModel.aliasSuccess = false;
                PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
            } else {
                PushMessageModel pushMessageModel = new PushMessageModel();
                pushMessageModel.messageSource = "qihoo";
                pushMessageModel.messageType = "key_on_set_alias";
                pushMessageModel.alias = setAlias;
                pushMessageModel.aliasSuccess = false;
                PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
            }

        }
    }

    /**
     * Used for command packets: it runs on the executor without a stop check or timeout, and a
     * send failure reports an alias error through sendErrorCallback. After stop() the executor is
     * null and nothing is sent.
     */
    private void sendMessage(final MessagePacket packet) {
        try {
            if (mScheduleExecutorService != null) {
                mScheduleExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mConnection.send(mSocketChannel, packet);
                        } catch (Exception e) {
                            if (packet != null && mContext != null) {
                                sendErrorCallback(mContext, packet);
                            }
                        }
                    }
                }, 0, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
        }
    }
}
