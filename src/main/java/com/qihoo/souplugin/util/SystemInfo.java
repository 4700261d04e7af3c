package com.qihoo.souplugin.util;

import com.qihoo.msearch.activity.AppGlobal;

/** Facts of the device's display. */
public class SystemInfo {
    public static float getDensity() {
        return AppGlobal.getBaseApplication().getResources().getDisplayMetrics().density;
    }
}
