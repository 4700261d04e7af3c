package com.galmerel.module.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the apps that some share ways hand over to are installed.
 */
public class ChannelUtil {
    public static boolean isWeiboInstall(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isWeiboLiteInstall(Context context) {
        return isInstalled(context, "com.sina.weibolite");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
