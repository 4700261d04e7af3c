package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Width of the account dialogs: 85 % of the screen's shorter side.
 */
public class DialogWidthTools {

    public static int getWidthOfDialog(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
    }
}
