package com.android.aserver.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The host app's name as its launcher shows it.
 */
public class AppUtil {
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }
}
