package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;

/**
 * Files of the SSO service in an app's files folder: the shared-accounts file, the "stop" flag
 * (the app's SSO service is switched off) and the "in use" flag (its service has run; the flag's
 * time orders the services). The flags of other apps are read at the same place in their folders.
 */
public class ServiceFileUtils {

    public static final String ACCOUNTS_FILE = "E1B4F6FFDAFAAB413A534D99632C27E4.dat";
    public static final String STOP_FLAG_FILE = "qihoo360_accounts_sso_stop.flag";
    public static final String INUSE_FLAG_FILE = "qihoo360_accounts_sso_inuse.flag";

    public static String getPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static File getPackageFile(Context context, String packageName, String name) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return new File(getPath(context), name);
        }
        File dataDir = context.getFilesDir().getParentFile().getParentFile();
        return new File(new File(new File(dataDir, packageName), "files"), name);
    }

    public static File getStopFlagFile(Context context) {
        return getPackageFile(context, null, STOP_FLAG_FILE);
    }

    public static File getStopFlagFile(Context context, ResolveInfo service) {
        return getPackageFile(context, service.serviceInfo.packageName, STOP_FLAG_FILE);
    }

    public static File getInuseFlagFile(Context context, ResolveInfo service) {
        return getPackageFile(context, service.serviceInfo.packageName, INUSE_FLAG_FILE);
    }

    public static void initStopFlagFile(Context context) {
        create(getStopFlagFile(context));
    }

    public static void initInuseFlagFile(Context context) {
        create(getPackageFile(context, null, INUSE_FLAG_FILE));
    }

    public static void deleteStopFlagFile(Context context) {
        getStopFlagFile(context).delete();
    }

    public static void deleteInuseFlagFile(Context context) {
        getPackageFile(context, null, INUSE_FLAG_FILE).delete();
    }

    public static void deleteAccountsFile(Context context) {
        new File(getPath(context), ACCOUNTS_FILE).delete();
    }

    private static void create(File f) {
        try {
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        } catch (IOException e) {
        }
    }
}
