package com.qihoo360.accounts.base.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-manager queries that survive a failed binder call (a too large answer or a dying
 * system service): they answer an empty list instead of throwing.
 */
public class BinderUtils {

    public static List<ResolveInfo> queryIntentServices(PackageManager pm, Intent intent, int flags) {
        try {
            List<ResolveInfo> list = pm.queryIntentServices(intent, flags);
            return list == null ? new ArrayList<ResolveInfo>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<ResolveInfo>();
        }
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        try {
            List<PackageInfo> list = pm.getInstalledPackages(flags);
            return list == null ? new ArrayList<PackageInfo>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<PackageInfo>();
        }
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (RuntimeException e) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
    }
}
