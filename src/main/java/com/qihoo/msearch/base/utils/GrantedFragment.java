/*
 * Mirrors the Activity permission helpers for a support Fragment. Checks go through the host
 * activity, while requests and rationale queries go through the Fragment itself, so results arrive
 * at the fragment's own permission callback. The caller forwards those results to onRequestResult
 * for single requests (code 101) or to onRequestMulResult for multiple requests (code 102), and
 * each method ignores the other's code. Below API 23, requests, rationale checks and dispatching
 * do nothing.
 */
package com.qihoo.msearch.base.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GrantedFragment {

    /**
     * Codes 101 and 102 differ from the Activity helper's 201 and 202, so neither set of
     * dispatchers acts on the other's results.
     */
    private static final int MY_PERMISSIONS_REQUEST = 101;
    private static final int MY_PERMISSIONS_MULTIPLE_REQUEST = 102;

    /**
     * 检查是否已经有权限
     */
    public static boolean checkSelf(Fragment context, String str) {
        boolean flag = false;
        // Permission state is read through the host activity, so the fragment has to be attached
        // when this runs.
        int check = ContextCompat.checkSelfPermission(context.getActivity(), str);
        if (check != PackageManager.PERMISSION_GRANTED) {
            // Prints only when the permission is missing and no rationale is due; nothing is
            // requested.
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
    public static void request(Fragment context, String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fragment.requestPermissions routes the result to this fragment's
            // onRequestPermissionsResult, from which the caller passes it on to onRequestResult.
            context.requestPermissions(new String[]{str}, MY_PERMISSIONS_REQUEST);
        }
    }

    public static void requestMul(Fragment context, String[] str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(str, MY_PERMISSIONS_MULTIPLE_REQUEST);
        }
    }

    /**
     * 判断是否需要提示
     */
    public static boolean shouldShowRequest(Fragment context, String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.shouldShowRequestPermissionRationale(str);
        }
        return false;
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
                    List<String> grantedlist = new ArrayList<>();
                    List<String> deniedlist = new ArrayList<>();
                    // Pairs results with permissions by index; any result other than granted lands
                    // in the denied list.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedlist.add(permissions[i]);
                        } else {
                            deniedlist.add(permissions[i]);
                        }
                    }
                    // Both lists are delivered on each handled call, denied after granted, even
                    // when a list is empty.
                    if (listener != null) {
                        listener.onGranted(grantedlist);
                        listener.onDenied(deniedlist);
                    }
                    break;
            }
        }
    }

    /**
     * 判断requestCode,进行相应的处理
     */

    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, OnGrantedListener listener) {
        // 23 is the same API level as Build.VERSION_CODES.M, which the other methods use.
        if(Build.VERSION.SDK_INT >= 23){
            switch (requestCode){
                case MY_PERMISSIONS_REQUEST:
                    // Only the first result decides; an empty array counts as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (listener != null)
                            listener.onGranted(permissions[0]);
                    } else {
                        if (listener != null)
                            listener.onDenied(permissions[0]);
                    }
                    break;
                case MY_PERMISSIONS_MULTIPLE_REQUEST:
                    break;
            }
        }
    }


    public interface OnGrantedListener {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    /**
     * Receives the granted and denied lists split by onRequestMulResult.
     */
    public interface OnGrantedMulListener {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

}
