package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * The text shown for a failed account job: the server's own message when it sent one, else a
 * general one with the error codes.
 */
public class ErrorMessageManager {

    public static String getErrorMessage(Context context, int errType, int errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            return errMsg;
        }
        return ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_do_error) + " (" + errType + ", "
                + errCode + ")";
    }
}
