package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * Shows the "working" dialog of an account job; the type names the job (1 signing in, 11
 * loading, 2 sending the SMS code).
 */
public class LoadingDialogManager {

    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_SEND_SMS = 2;
    public static final int TYPE_LOADING = 11;

    private static final LoadingDialogManager sInstance = new LoadingDialogManager();

    public static LoadingDialogManager getInstance() {
        return sInstance;
    }

    /** Null when the activity is finishing. */
    public AccountCustomDialog showDoingDialog(Activity activity, int type, AccountCustomDialog.ITimeoutListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        int messageId;
        if (type == TYPE_LOGIN) {
            messageId = R.string.qihoo_accounts_dialog_doing_login;
        } else if (type == TYPE_SEND_SMS) {
            messageId = R.string.qihoo_accounts_dialog_doing_send;
        } else {
            messageId = R.string.qihoo_accounts_dialog_doing_loading;
        }
        AccountCustomDialog dialog = new AccountCustomDialog(activity);
        dialog.setMessage(ResourceReadUtils.getString(activity, messageId));
        dialog.setTimeoutListener(listener);
        dialog.show();
        return dialog;
    }
}
