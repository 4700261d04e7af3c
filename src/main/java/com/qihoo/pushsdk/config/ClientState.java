package com.qihoo.pushsdk.config;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AppContext;

/**
 * Settings of the running push client: the app id it logs in for, the user (the device id), the
 * timeouts of connect, bind and pong, and the heartbeat interval bounds.
 */
public class ClientState {
    private static final ClientState instance = new ClientState();
    private volatile String appId;
    private long heartBeatTimeOut = 4 * 60 * 1000L;
    private long heartBeatMinTimeOut = 60 * 1000L;
    private long heartBeatMaxTimeOut = 9 * 60 * 1000L;

    public static ClientState getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appId;
    }

    public String getUserId() {
        return AppContext.getContext() == null ? PushClientConfig.getUserId()
                : PushClientConfig.getDeviceId(AppContext.getContext());
    }

    /** Failed connects to the listed servers before the dispatch server is asked anew (retry=1). */
    public int getMaxFailCount() {
        return 3;
    }

    public long getConnectTimeout() {
        return 15 * 1000L;
    }

    public long getBindTimeout() {
        return 15 * 1000L;
    }

    public long getPingTimeout() {
        return 15 * 1000L;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public synchronized void setHeartBeatTimeOut(long timeOut) {
        heartBeatTimeOut = timeOut;
    }

    public synchronized void setHeartBeatMinTimeOut(long timeOut) {
        heartBeatMinTimeOut = timeOut;
    }

    public synchronized void setHeartBeatMaxTimeOut(long timeOut) {
        heartBeatMaxTimeOut = timeOut;
    }

    /** The heartbeat interval, kept within its bounds. */
    public synchronized long getHeartBeatTimeOut() {
        return Math.max(heartBeatMinTimeOut, Math.min(heartBeatMaxTimeOut, heartBeatTimeOut));
    }
}
