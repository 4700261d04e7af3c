package com.qihoo.haosou.msearchpublic.util;

import android.os.Build;

/** What the running Android version allows. */
public class AdaptationUtil {
    /** Android before 4.4 (KitKat). */
    public static boolean isBeforeKIKAT() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /** Whether apps are opened through the plug-in process, which needs Android 4.0 or later. */
    public static boolean isPluginsSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
