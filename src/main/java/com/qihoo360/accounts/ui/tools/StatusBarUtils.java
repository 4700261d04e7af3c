package com.qihoo360.accounts.ui.tools;

import android.app.Activity;
import android.os.Build;

import com.qihoo360.accounts.ui.R;

/**
 * Colours the status bar of an account screen like its title bar.
 */
public class StatusBarUtils {

    @SuppressWarnings("deprecation")
    public static void setStatusBarBackground(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.qihoo_accounts_main));
        }
    }
}
