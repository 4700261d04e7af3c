package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Closes the account screens' dialogs without failing when their activity is already gone.
 */
public class CloseDialogUtil {

    /** From a callback: only while the activity still runs. */
    public static void closeDialogsOnCallback(Context context, Dialog... dialogs) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        closeDialogsOnDestroy(dialogs);
    }

    public static void closeDialogsOnDestroy(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                }
            }
        }
    }
}
