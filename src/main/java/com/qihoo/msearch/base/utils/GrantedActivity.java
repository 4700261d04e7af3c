/*
 * Wraps Android runtime permission checks and requests for an Activity as static helpers, plus two
 * dispatchers that turn the raw arrays from the system into listener calls. A caller checks with
 * checkSelf and asks with request or requestMul. It then forwards the activity's permission
 * result, with the same arguments, to onRequestResult or onRequestMulResult. Single requests use
 * code 201 and multiple requests use code 202, and each dispatcher acts only on its own code.
 * Below API 23 the request and dispatch methods do nothing, and shouldShowRequest reports false.
 */
package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GrantedActivity {

    /**
     * Request code for single-permission requests; onRequestResult reacts only to this value, and
     * it differs from GrantedFragment's 101 and 102.
     */
    private static final int MY_PERMISSIONS_REQUEST = 201;
    /**
     * Request code used by requestMul; only onRequestMulResult reacts to it.
     */
    private static final int MY_PERMISSIONS_MULTIPLE_REQUEST = 202;

    /**
     * 检查是否已经有权限
     */
    public static boolean checkSelf(Activity context, String str) {
        // Returns true only when the permission is already granted. When it is not granted and no
        // rationale is due (always the case below API 23), a message goes to standard output;
        // nothing is requested here.
        boolean flag = false;
        int check = ContextCompat.checkSelfPermission(context, str);
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequest(context, str)) {
                System.out.printf("You need to allow access to Contacts");
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 向用户请求权限
     */
    public static void request(Activity context, String str) {
        // Below API 23 nothing is sent, so no result comes back and neither listener is ever
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(context, new String[]{str}, MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * 多权限申请
     */
    public static void requestMul(Activity context, String[] str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(context, str, MY_PERMISSIONS_MULTIPLE_REQUEST);
        }
    }

    /**
     * 判断是否需要提示
     */
    public static boolean shouldShowRequest(Activity context, String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reports whether the system advises showing a rationale, which is typically after an
            // earlier denial without "don't ask again".
            return ActivityCompat.shouldShowRequestPermissionRationale(context, str);
        }
        return false;
    }

    /**
     * 判断requestCode,进行相应的处理
     */
    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, OnGrantedListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST:
                    // Only the first entry decides; an empty grantResults array takes the denied
                    // branch.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (listener != null)
                            listener.onGranted(permissions[0]);
                    } else {
                        if (listener != null)
                            listener.onDenied(permissions[0]);
                    }
                    break;
                // Results for code 202 are left to onRequestMulResult and ignored here.
                case MY_PERMISSIONS_MULTIPLE_REQUEST:
                    break;
            }
        }
    }

    /**
     * 判断requestCode,进行相应的处理
     */
    public static void onRequestMulResult(int requestCode, String[] permissions, int[] grantResults, OnGrantedMulListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST:
                    break;
                case MY_PERMISSIONS_MULTIPLE_REQUEST:
                    // Splits results by index, so permissions[i] pairs with grantResults[i]; e.g.
                    // {CAMERA, LOCATION} with {GRANTED, DENIED} gives granted [CAMERA] and denied
                    // [LOCATION].
                    List<String> grantedlist = new ArrayList<>();
                    List<String> deniedlist = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedlist.add(permissions[i]);
                        } else {
                            deniedlist.add(permissions[i]);
                        }
                    }
                    // Both callbacks fire on every handled result, granted first, even when one
                    // list is empty.
                    if(listener != null){
                        listener.onGranted(grantedlist);
                        listener.onDenied(deniedlist);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the single-permission outcome from onRequestResult, with exactly one of the two
     * calls per handled result.
     */
    public interface OnGrantedListener {
        void onGranted(String permission);

        void onDenied(String permission);
    }
    public interface OnGrantedMulListener {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

}
