package com.qihoo360.mobilesafe.authguidelib.entity;

import android.content.Intent;

import java.util.Map;

/**
 * Host-supplied settings for one ROM (matched by its report hit code): default statuses of auth
 * codes, the guide pages to open for them, and the extra text handed to the UI callback.
 */
public class DefaultStatusEntity {

    private final int romId;
    private final Map<Integer, Integer> statusMap;
    private final Map<Integer, Intent> intentMap;
    private final String uiJumpExtraParam;

    public DefaultStatusEntity(int romId, Map<Integer, Integer> statusMap, Map<Integer, Intent> intentMap,
                               String uiJumpExtraParam) {
        this.romId = romId;
        this.statusMap = statusMap;
        this.intentMap = intentMap;
        this.uiJumpExtraParam = uiJumpExtraParam;
    }

    public int getRomId() {
        return romId;
    }

    public Map<Integer, Integer> getStatusMap() {
        return statusMap;
    }

    public Map<Integer, Intent> getIntentMap() {
        return intentMap;
    }

    public String getUiJumpExtraParam() {
        return uiJumpExtraParam;
    }
}
