/*
 * Static helpers over the Android package manager: they read the package name of an APK file on
 * disk and check the app's own manifest meta-data for a production flag. A third turns a stack
 * frame into a short log tag.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtil {
    /**
     * Returns an empty string, never null, when the context is missing or the archive cannot be
     * parsed.
     */
    public static String getApkPackageName(Context context, String apkFilePath) {
        if (context == null) {
            return "";
        }
        PackageInfo info = context.getPackageManager()
                .getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.packageName;
        }
        return "";
    }

    public static boolean isProductionPackage(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // A missing meta-data bundle throws here and is caught, so an absent or unreadable
                // flag yields true.
                return appInfo.metaData.getBoolean("PRODPACK", false);
            }
        } catch (Exception localException) {
        }
        return true;
    }

    /** "Class.method(line)" of a stack frame, without the package, as the tag of a log line. */
    public static String generateTag(StackTraceElement caller) {
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")";
    }
}
