package com.qihoo360.accounts.api.auth.p.model;

/**
 * The account server's verdict on one app (by its package-name hash): its SSO rights as
 * AppPermissionInfo flags, with extra values and body.
 */
public class CsAuthResult {

    public int id;
    public int flags;
    public int values;
    public String body;
}
