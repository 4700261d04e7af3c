package com.qihoo.sdk.report.config;

import com.qihoo.sdk.report.common.CommonUtil;

/**
 * The data kinds the data centre allows this app to report, one bit each (11 pages, 16 push and
 * custom events, 17 social data, ...).
 */
public class ControlFlag {
    public final long _number;

    public ControlFlag(long flags) {
        this._number = flags;
    }

    public boolean hasPermission(int bit) {
        return CommonUtil.isFlagSet(_number, bit);
    }
}
