package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform the user last signed in with, which the sign-in pages offer first.
 */
public class LastLoginPlatformSaver {

    public static final String PREF_NAME = "qihoo_accounts_last_login_platform";
    public static final String KEY_PLATFORM = "platform";

    private final Context mContext;

    public LastLoginPlatformSaver(Context context) {
        mContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String platform) {
        prefs().edit().putString(KEY_PLATFORM, platform).apply();
    }

    public void clearData() {
        prefs().edit().remove(KEY_PLATFORM).apply();
    }
}
