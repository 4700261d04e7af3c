package com.qihoo360.sso.utils;

import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo360.sso.extra.AppPermissionInfo;

/**
 * Answer of ValidatorTools about a calling app: its rights (onVerifyCustome), or an error.
 */
public abstract class ResponseDelegate {

    public abstract void onResult(Bundle value) throws RemoteException;

    public abstract void onError(int type, int errorCode, String errorMessage) throws RemoteException;

    public abstract void onVerifyCustome(AppPermissionInfo permission) throws RemoteException;
}
