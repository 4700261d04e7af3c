package com.qihoo.msearch.base.update;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one "please wait" dialog of the update check and the package download. */
public class UpdateWidgetUtils {
    private static ProgressDialog sLoading;

    public static void showDialogLoading(Activity activity, int messageRes) {
        if (activity != null) {
            showDialogLoading(activity, activity.getString(messageRes));
        }
    }

    /** Shows the dialog with the message, in place of one that is up. */
    public static void showDialogLoading(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        unShowDialogLoading();
        sLoading = new ProgressDialog(activity);
        sLoading.setMessage(message);
        sLoading.setCancelable(true);
        sLoading.setCanceledOnTouchOutside(false);
        sLoading.show();
    }

    public static void unShowDialogLoading() {
        if (sLoading != null) {
            try {
                if (sLoading.isShowing()) {
                    sLoading.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
            }
            sLoading = null;
        }
    }
}
