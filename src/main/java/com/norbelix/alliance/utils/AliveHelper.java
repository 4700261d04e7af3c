/*
 * Checks other apps on the device: whether a package's signature hash is in a fixed allow list,
 * whether the package is installed, and whether a process with its name is running. The running
 * check either fetches the process list itself or uses a list the caller already holds. Each
 * outcome is reported through Logger, and none of these methods throw.
 */
package com.norbelix.alliance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norbelix.alliance.AppEntity;

import java.util.List;

public class AliveHelper {

    private static final String[] trustedSignatures = { "dc6dbd6e49682a57a8b82889043b93a8",
	    "2731710b7b726b51ab58e8ccbcfeb586", "3bd87d5c8d98f7d711eff0d82d8fe7b9", "1d4dcf3a79293e05fa9744444263d048",
	    "ca45263bc938da16ef1b069c95e61ba2", "85b6bfbb179f2467bd5e5e53577d8b15", "3093dc0f7ce2079d807d78a798231e9b",
	    "d604b1d4b24fcc40f97d825bead8e705", "a256bf8b93f8d55052137b3b7001e7ab", "11146d3626e64dab800a6a0ae57e4ec0",
	    "5b252a142a450b34bd3253acb51882bd", "e396b2dba110cbc9bcb95c190804ceca", "87294a99dcfed1f5a0fb21e14d443be8",
	    "1c472e2c04b3ac7e2a48b7e79d924c9d", "78995802994ef9567239f94e79d0176c", "6c86f41fd184f0cd198df3668ff8abc7",
	    "f6190e1d3ab9ec17ef5cb8768f503f4e", "4a81fe8603beb3e263998630865f037e", "736b1d6ed2f976b4615324c662142bed",
	    "e1a07346099d179fe78e2bd4e5d683e2", "2d07de5c0ddc6f1ce2c34e183e23d25a" };

    private static final String[] trustedPackagePrefixes = { "qihoo", "qihu", "com.qihoo.kan", "com.huajiao" };

    /**
     * Returns true only when Utils.getSign gives a non-empty string that exactly equals
     * (case-sensitive) one of trustedSignatures. The package-name loop below only logs a match and
     * then falls through to false, so a name match never grants trust.
     */
    public static boolean verifySign(Context ctx, String packageName) {
	String sign = Utils.getSign(ctx, packageName);
	if (!TextUtils.isEmpty(sign)) {
	    for (int i = 0; i < trustedSignatures.length; i++) {
		if (trustedSignatures[i].equals(sign)) {
		    Logger.logi("QihooAliveApi", packageName + " sign verfy sucsess!");
		    return true;
		}
	    }
	}

	for (int i = 0; i < trustedPackagePrefixes.length; i++) {
	    if (packageName.contains(trustedPackagePrefixes[i])) {
		Logger.logi("QihooAliveApi", packageName + " packagename matched, sign not trusted!");
		break;
	    }
	}

	Logger.logi("QihooAliveApi", packageName + " verfy failed!");

	return false;
    }

    /**
     * NameNotFoundException is the normal not-installed case and is swallowed silently, while
     * other failures are printed. Both leave info null, so the method returns false.
     */
    public static boolean isInstallApp(Context mContext, String packageName) {
	boolean isInstall = false;
	PackageInfo info = null;
	try {
	    PackageManager manager = mContext.getPackageManager();
	    info = manager.getPackageInfo(packageName, 0);
	} catch (PackageManager.NameNotFoundException e) {
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	if (info == null) {
	    Logger.logi("QihooAliveApi", "app " + packageName + " uninstall!");
	} else {
	    Logger.logi("QihooAliveApi", "app " + packageName + " install!");
	    isInstall = true;
	}
	return isInstall;
    }

    /**
     * Gets the process list from Utils.getRunningProcess and compares process names exactly.
     * Processes named "system" or containing "com.android" are skipped. A null or empty list, or
     * an exception, returns false.
     */
    public static boolean isRunningApp(Context context, String packName) {
	try {
	    List<ActivityManager.RunningAppProcessInfo> processInfos = Utils.getRunningProcess(context);
	    if (processInfos != null && processInfos.size() > 0) {
		for (ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo : processInfos) {
		    if (mRunningAppProcessInfo.processName.equals("system")
			    || mRunningAppProcessInfo.processName.contains("com.android"))
			continue;

		    if (mRunningAppProcessInfo.processName.equals(packName)) {
			Logger.logi("QihooAliveApi", "app running!");
			return true;
		    }
		}
	    }
	    Logger.logi("QihooAliveApi", "app not running!");
	} catch (Exception e) {
	    Logger.loge("QihooAliveApi", e.toString());
	}
	return false;
    }

    /**
     * Uses the same matching as the Context overload but over a list the caller supplies, so one
     * process snapshot can be checked for many packages. This version catches Throwable rather
     * than only Exception.
     */
    public static boolean isRunningApp(List<ActivityManager.RunningAppProcessInfo> processInfos, String pkgName) {
	try {
	    if (processInfos != null && processInfos.size() > 0) {
		for (ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo : processInfos) {
		    if (mRunningAppProcessInfo.processName.equals("system")
			    || mRunningAppProcessInfo.processName.contains("com.android"))
			continue;

		    if (mRunningAppProcessInfo.processName.equals(pkgName)) {
			Logger.logi("QihooAliveApi", "app " + pkgName + " running!");
			return true;
		    }
		}
	    }
	    Logger.logi("QihooAliveApi", "app " + pkgName + " not running!");
	} catch (Throwable e) {
	    Logger.loge("QihooAliveApi", e.toString());
	}
	return false;
    }

    public static String getVersionName() {
	return "3.3";
    }

    public static int getVersionCode() {
	return 1;
    }

    public static boolean isInstallSDK(AppEntity appEntity, Context context) {
	try {
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appEntity.appPackageName, 0);
	    int sdkVersionCode = packageInfo.versionCode;
	} catch (Throwable e) {
	}

	return true;
    }

}
