package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * The account screens' error dialog: the message of the error and two buttons (ok, cancel) whose
 * taps go to the listener. The password-safety errors (weak password 201017, leaked password
 * 201015, leaked with sign-in limited 201016) have messages of their own.
 */
public class ErrorDialogManager {

    public static final int ERR_CODE_LEAK_PWD = 201015;
    public static final int ERR_CODE_LEAK_PWD_LIMIT = 201016;
    public static final int ERR_CODE_WEAK_PWD = 201017;

    public interface ErrorDialogOnClickListener {
        void onClick(Dialog dialog, int viewId);
    }

    private static final ErrorDialogManager sInstance = new ErrorDialogManager();

    public static ErrorDialogManager getInstance() {
        return sInstance;
    }

    /** Null when the activity is finishing. dialogType names the job that asks (1 = password). */
    public Dialog showErrorDialog(Context context, final ErrorDialogOnClickListener listener, int dialogType,
                                  int errType, int errCode, String errMsg) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.qihoo_accounts_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_dialog_error, null, false);
        ((TextView) view.findViewById(R.id.qihoo_accounts_dialog_message)).setText(getMessage(context, errType, errCode, errMsg));
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }
            }
        };
        view.findViewById(R.id.qihoo_accounts_dialog_ok).setOnClickListener(onClick);
        view.findViewById(R.id.qihoo_accounts_dialog_cancel).setOnClickListener(onClick);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static String getMessage(Context context, int errType, int errCode, String errMsg) {
        if (errCode == ERR_CODE_WEAK_PWD) {
            return ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_weak_pwd);
        } else if (errCode == ERR_CODE_LEAK_PWD) {
            return ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_leak_pwd);
        } else if (errCode == ERR_CODE_LEAK_PWD_LIMIT) {
            return ResourceReadUtils.getString(context, R.string.qihoo_accounts_dialog_leak_pwd_limit);
        }
        return ErrorMessageManager.getErrorMessage(context, errType, errCode, errMsg);
    }
}
