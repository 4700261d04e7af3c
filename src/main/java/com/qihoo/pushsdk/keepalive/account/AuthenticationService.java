/*
 * Bound service that gives the account framework AccountAuthenticator's binder; the authenticator
 * is created in onCreate and handed out from onBind.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.utils.LogUtils;

public class AuthenticationService extends Service {
    private static final String TAG = AuthenticationService.class.getSimpleName();

    private AccountAuthenticator authenticator = null;

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "AuthenticationService onCreate");
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        
        // Returns a null binder while no authenticator exists.
        return authenticator == null ? null : authenticator.getIBinder();
    }
}
