package com.android.aserver.task.bean;

import com.android.aserver.base.AdErrorBase;

/**
 * The reasons an ad load fails.
 */
public class AdErrorImpl implements AdErrorBase {
    public static final AdErrorImpl NETWORK_ERROR = new AdErrorImpl(1000, "network error");
    public static final AdErrorImpl NO_FILL = new AdErrorImpl(1001, "no fill");
    public static final AdErrorImpl REFRUSH_ERROR = new AdErrorImpl(1002, "refresh too often");
    public static final AdErrorImpl SERVER_ERROR = new AdErrorImpl(2000, "server error");
    public static final AdErrorImpl PARAM_ERROR = new AdErrorImpl(2001, "param error");

    private final int code;
    private final String message;

    public AdErrorImpl(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
