package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

/**
 * The app's SSO service (action com.qihoo360.accounts.action.START_SERVICE): it shares the
 * signed-in accounts with the apps of the family that bind it.
 */
public class AccountService extends Service {

    private AccountServiceImplement mImplement;

    @Override
    public void onCreate() {
        super.onCreate();
        mImplement = new AccountServiceImplement(this);
        mImplement.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mImplement.onBind(intent);
    }

    @Override
    public void onDestroy() {
        mImplement.onDestroy();
        super.onDestroy();
    }
}
