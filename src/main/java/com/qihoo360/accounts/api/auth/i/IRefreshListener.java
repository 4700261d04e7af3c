package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * Result of RefreshUser: the refreshed user, an error, or Q/T cookies the server no longer
 * accepts.
 */
public interface IRefreshListener {
    void onRefreshSuccess(UserTokenInfo userTokenInfo);

    void onRefreshError(int errType, int errCode, String errMsg);

    void onInvalidQT(String msg);

    void onInvalidQT(int errType, int errCode, String errMsg);
}
