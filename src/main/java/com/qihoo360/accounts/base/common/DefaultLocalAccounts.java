package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's copy of the shared accounts in the preferences file "qihoo360_local_accounts", one
 * JSON entry per account (keyed by its hash).
 */
public class DefaultLocalAccounts implements ILocalAccountsCallback {

    public static final String PREF_NAME = "qihoo360_local_accounts";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String key(QihooAccount account) {
        return String.valueOf(account.hashCode());
    }

    @Override
    public void addAccount(Context context, QihooAccount account) {
        if (account != null) {
            prefs(context).edit().putString(key(account), account.toJSONObject().toString()).apply();
        }
    }

    @Override
    public void removeAccount(Context context, QihooAccount account) {
        if (account != null) {
            prefs(context).edit().remove(key(account)).apply();
        }
    }

    @Override
    public boolean isAccountSaved(Context context, QihooAccount account) {
        return account != null && prefs(context).contains(key(account));
    }

    @Override
    public QihooAccount[] getSavedAccounts(Context context) {
        List<QihooAccount> accounts = new ArrayList<QihooAccount>();
        for (Map.Entry<String, ?> item : prefs(context).getAll().entrySet()) {
            try {
                accounts.add(new QihooAccount(new JSONObject(String.valueOf(item.getValue()))));
            } catch (JSONException e) {
            }
        }
        return accounts.toArray(new QihooAccount[accounts.size()]);
    }
}
