package com.qihoo360.accounts.api.auth;

/**
 * One report of the account SDK (sign-in, SSO and carrier events) in the JSON form it is sent in.
 */
public interface AccountReport {
    String toJson();
}
