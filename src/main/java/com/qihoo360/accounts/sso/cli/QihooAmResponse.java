package com.qihoo360.accounts.sso.cli;

import com.qihoo360.accounts.IQihooAmResponse;

/**
 * A client's callback object for answers of the SSO service.
 */
public abstract class QihooAmResponse extends IQihooAmResponse.Stub {
}
