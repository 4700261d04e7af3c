package com.qihoo.pushsdk.config;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The push servers listed for one network, when the list was fetched, and how many connects to it
 * failed. A list older than a day is fetched anew.
 */
public class ConfigInfo {
    static final long TTL = 24 * 60 * 60 * 1000L;
    public List<IpEndpoint> ipList = new ArrayList<IpEndpoint>();
    private long updateTime;
    private int failCount;

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIpList(List<IpEndpoint> ipList) {
        this.ipList = ipList;
    }

    public boolean isIpListEmpty() {
        return ipList == null || ipList.isEmpty();
    }

    public boolean isExpired() {
        return updateTime == 0 || SystemClock.elapsedRealtime() - updateTime > TTL;
    }
}
