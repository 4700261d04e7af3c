package com.qihoo.shenbian._public.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device facts of the nearby-services part: the ids, model, status bar and app version come from the map's
 * DeviceUtils (over the location SDK's); this adds the installed-app check and the URL token.
 */
public class DeviceUtils extends com.qihoo.msearch.base.utils.DeviceUtils {

    /** True when the package is installed. */
    public static boolean checkApp(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The token parameter that signs a query string: "&token=" and the md5 of the query. */
    public static String getUrlToken(String query) {
        return "&token=" + md5(query == null ? "" : query);
    }
}
