package com.qihoo360.mobilesafe.authguidelib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

/**
 * Finds the content-provider authority of the current home screen (launcher), whose favorites
 * table holds the shortcuts.
 */
public class LauncherHelper {

    private static final String DEFAULT_AUTHORITY = "com.android.launcher2.settings";

    public static String getAuthority(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolve = pm.resolveActivity(home, 0);
            if (resolve != null && resolve.activityInfo != null) {
                PackageInfo info = pm.getPackageInfo(resolve.activityInfo.packageName, PackageManager.GET_PROVIDERS);
                if (info.providers != null) {
                    for (ProviderInfo provider : info.providers) {
                        String permission = provider.readPermission;
                        if (permission != null && permission.endsWith(".permission.READ_SETTINGS")) {
                            return provider.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("LauncherHelper", e.getMessage(), e);
        }
        return DEFAULT_AUTHORITY;
    }
}
