package com.qihoo.pushsdk.config;

/**
 * One push server address from the dispatch list, with the network it was listed for and the
 * heartbeat interval to use on it.
 */
public class IpEndpoint {
    private String ip;
    private int port;
    private String networkType;
    private String ssid;
    private final long timestamp = System.currentTimeMillis();
    private final long pingInterval = ClientState.getInstance().getHeartBeatTimeOut();

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getHost() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getNetworkType() {
        return networkType;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
