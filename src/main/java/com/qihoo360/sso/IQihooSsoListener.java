/*
 * Callbacks for service connection, disconnection and integer error codes.
 */
package com.qihoo360.sso;

public interface IQihooSsoListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onServiceError(int error);
}
