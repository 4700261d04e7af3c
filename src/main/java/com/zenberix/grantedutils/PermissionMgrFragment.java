/*
 * A UI-less fragment that issues runtime permission requests with a fixed request code and reports
 * the granted subset to the single callback it holds. setRetainInstance keeps the same instance,
 * and so the callback, across activity recreation.
 */
package com.zenberix.grantedutils;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限frangment
 */
public class PermissionMgrFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 100;

    private PermissionMgr.PermissionCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setCallback(PermissionMgr.PermissionCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns true only when checkSelfPermission reports granted. On API 23+, a denial with no
     * rationale to show also prints a message before returning false.
     */
    public boolean isGranted(String permission) {
        int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                permission);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequest(permission)) {
                System.out.printf("You need to allow access to Contacts");
            }
            return false;
        }
        return true;
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    public boolean isGranted(String[] permission) {
        for (String p : permission) {
            if (!isGranted(p)) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(String permission) {
        requestPermissions(new String[]{permission}, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(String[] permission) {
        requestPermissions(permission, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowRequest(String permission) {
        return shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results with another request code, or with no grant entries, go to the superclass. For
        // permissions {A, B} with results {GRANTED, DENIED}, the callback receives [A]. It is
        // still called with an empty list when nothing was granted.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults != null && grantResults.length > 0) {
            List<String> permissionSucc = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionSucc.add(permissions[i]);
                }
            }
            if (mCallback != null) {
                mCallback.onSuccess(permissionSucc);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
