package com.qihoo.msearch.multidex;

import android.content.Context;

import java.io.File;

/**
 * Identifies the installed APK, so that the dex install runs again only after an update.
 */
public class QihooZipUtil {

    /** Length and modification time of the APK file folded into one value; 0 when unknown. */
    public static long getApkIdentifier(Context context) {
        try {
            File apk = new File(context.getApplicationInfo().sourceDir);
            return apk.lastModified() * 31 + apk.length();
        } catch (Exception e) {
            return 0;
        }
    }
}
