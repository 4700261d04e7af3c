package com.qihoo.shenbian.bean;

/**
 * Gson bean of the favourites service's answer to add, delete, check and cancel: errno 0 is success;
 * the other codes tell an existing favourite, a full list or too many requests; errmsg is the server's text.
 */
public class FavoriteSimpleBean {
    public static final int ERRNO_SUCCESS = 0;
    public static final int ERRNO_EVER_ADDED = 1001;
    public static final int ERRNO_EXCEED_LIMIT = 1002;
    public static final int ERRNO_OPERATE_FREQUENTLY = 1003;

    public int errno = -1;
    public String errmsg;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean success() {
        return errno == ERRNO_SUCCESS;
    }

    public boolean isFavorEverAdded() {
        return errno == ERRNO_EVER_ADDED;
    }

    public boolean exceedLimit() {
        return errno == ERRNO_EXCEED_LIMIT;
    }

    public boolean operateFrequently() {
        return errno == ERRNO_OPERATE_FREQUENTLY;
    }
}
