/*
 * Static helpers for runtime permissions on an Activity or a support Fragment, all using request
 * code 1. Below API 23 permissions count as granted and requests are not sent. onRequestResult
 * must be fed the result arguments by the caller's own override.
 */
package com.zenberix.grantedutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限处理
 */
public class PermissionUtils {

    private static final int MY_PERMISSIONS_REQUEST = 1;

    public interface OnCallback{
        void onSuccess(String permission);
    }

    public static boolean isGranted(Activity context, String permission) {
        // On API 23+ the answer comes from checkSelfPermission against the given activity.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                permission);
    }

    /**
     * True only if every permission passes; an empty array returns true.
     */
    public static boolean isGranted(Activity context,String[] permission) {
        for(String p : permission) {
            if(!isGranted(context,p)){
                return false;
            }
        }
        return true;
    }

    public static void request(Activity context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(context,
                    new String[]{permission},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    public static void request(Fragment fragment,String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[]{permission},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Always false below API 23, where no rationale applies.
     */
    public static boolean shouldShowRequest(Activity context, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.shouldShowRequestPermissionRationale(context,
                permission);
    }

    /**
     * Only the first grant result is checked, matching the single-permission requests above. For
     * example, results {GRANTED} for {CAMERA} call onSuccess("android.permission.CAMERA"). A
     * denial, another request code or an empty result calls nothing.
     */
    public static void onRequestResult(int requestCode,String[] permissions, int[] grantResults, OnCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被用户同意
                        if(callback != null) {
                            callback.onSuccess(permissions[0]);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
