package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.view.View;

/**
 * Reads the account screens' resources.
 */
public class ResourceReadUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static void setBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }
}
