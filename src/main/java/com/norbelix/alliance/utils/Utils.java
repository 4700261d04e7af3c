/*
 * Static helpers that read Android system state through ActivityManager and PackageManager:
 * running processes and services, this app's version, another package's signing certificates and
 * its declared services. Each method works alone from a Context, and all but isServiceRunning
 * swallow exceptions, falling back to null, 0 or an empty string instead of throwing, so callers
 * must check for those values.
 */
package com.norbelix.alliance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.norbelix.alliance.network.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcess(Context mContext) {
        List<ActivityManager.RunningAppProcessInfo> runningProcessInfoList = null;
        try {
            // API levels 19 and below query ActivityManager directly, while later levels delegate
            // to ProcessHelper; any failure leaves the result null.
            if (!(Build.VERSION.SDK_INT > 19)) {
                runningProcessInfoList = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningAppProcesses();
            }
            else {
                runningProcessInfoList = ProcessHelper.getRunningAppProcesses(mContext);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return runningProcessInfoList;
    }
    
    /**
     * maxNum caps how many services ActivityManager returns; any failure is swallowed and null is
     * returned.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfos(Context mContext, int maxNum) {
        List<ActivityManager.RunningServiceInfo> runningServices = null;
        try {
            runningServices = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(maxNum);
        }
        catch (Exception e) {
        }
        return runningServices;
    }
    
    public static List<String> getRunningServiceNames(Context mContext) {
        List<String> runningServices = null;
        try {
            // Asks for at most 300 services; the result is null if anything fails, and an empty
            // list when no class name contains the fixed substring.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(300);
            runningServices = new ArrayList<String>();
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                String className = runningServiceInfo.service.getClassName();
                if (!TextUtils.isEmpty(className) && className.contains("qihoo")) {
                    runningServices.add(className);
                }
            }
        }
        catch (Exception e) {
            runningServices = null;
        }
        return runningServices;
    }
    
    public static int getVersionCode(Context mContext) {
        int versionCode=0;
        try {
            // Falls back to 0 when the package info lookup fails.
            versionCode = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    public static String getVersionName(Context mContext) {
        String versionName="";
        try {
            versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;

    }
    
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString()
                    .contains(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    public static String getSign(Context context, String packageName) {
        try {
            PackageInfo pis = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder("");
            // One digest per signing certificate is appended in array order with no separator; a
            // missing package or any other failure yields an empty string.
            for (int i = 0; i < pis.signatures.length; i++) {
                builder.append(NetUtils.MD5Encode(pis.signatures[i].toByteArray()));
            }
            return builder.toString();
        } catch (Exception e) {
        }

        return "";
    }
    
    public static String getServiceName(Context context, String packageName, String partOfServiceName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null && packageInfo.services.length > 0) {
                ServiceInfo[] serviceInfos = packageInfo.services;
                for (ServiceInfo serviceInfo : serviceInfos) {
                    // Returns the first declared service whose name contains the given text, which
                    // also covers an exact match; an empty string means nothing matched or the
                    // lookup failed.
                    if (serviceInfo.name.equals(partOfServiceName) || serviceInfo.name.contains(partOfServiceName)) {
                        Logger.logi("QihooAliveApi", " check " + serviceInfo.name);
                        return serviceInfo.name;
                    }
                }
            }
        } catch (Exception e) {

        }
        
        return "";
        
    }
    
    
}
