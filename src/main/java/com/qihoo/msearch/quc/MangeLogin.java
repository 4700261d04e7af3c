package com.qihoo.msearch.quc;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * The signed-in account of this program, kept in its own preferences until sign-out.
 */
public class MangeLogin {
    private static final String PREFS = "quc_login";
    private static final String KEY_ACCOUNT = "account";

    public static QihooAccount get(Context context) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new QihooAccount(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static void store(Context context, QihooAccount account) {
        if (context == null || account == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT, account.toJSONObject().toString()).apply();
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT).apply();
    }
}
