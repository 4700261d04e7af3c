package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the account SDK's report upload to the vendor's statistics server, which is not
 * rebuilt: a report is only written to the log. Not the project's code.
 */
public class AccountReportUtils {

    public static void report(Context context, String method, AccountReport data) {
        Log.i("ACCOUNT.Report", method + ": " + (data == null ? "" : data.toJson()));
    }
}
