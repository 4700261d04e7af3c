/*
 * Wraps runtime permission checks and requests around a headless PermissionMgrFragment attached to
 * the given activity. Results come back through the fragment's onRequestPermissionsResult and then
 * go to a PermissionCallback. Requests are sent only on API 23 (M) and later.
 */
package com.zenberix.grantedutils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.List;

/**
 * 权限处理
 */
public class PermissionMgr {

    private static final String FRAGMENT_TAG = "permission.manager.fragment.tag";
    private static final int MY_SDK_INT = android.os.Build.VERSION_CODES.M;
    private PermissionMgrFragment mPermissionMgrFragment;

    public PermissionMgr(Activity activity) {
        mPermissionMgrFragment = getPermissionMgrFragment(activity);
    }

    /**
     * Reuses the fragment found under FRAGMENT_TAG, so several managers on one activity share it.
     * A new fragment is committed, and executePendingTransactions() runs so it is attached before
     * getActivity() is used.
     */
    private PermissionMgrFragment getPermissionMgrFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionMgrFragment permissionMgrFragment = (PermissionMgrFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (permissionMgrFragment == null) {
            permissionMgrFragment = new PermissionMgrFragment();
            fragmentManager.beginTransaction().add(permissionMgrFragment, FRAGMENT_TAG).commit();
            fragmentManager.executePendingTransactions();
        }
        return permissionMgrFragment;
    }

    public interface PermissionCallback {
        void onSuccess(List<String> permissions);
    }

    public boolean isGranted(String permission) {
        return mPermissionMgrFragment.isGranted(permission);
    }

    public boolean isGranted(String[] permission) {
        return mPermissionMgrFragment.isGranted(permission);
    }

    public void request(String permission, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            mPermissionMgrFragment.request(permission);
            // The callback replaces any earlier one held by the shared fragment. Below API 23
            // neither the request nor the callback is set, so the callback is never called.
            mPermissionMgrFragment.setCallback(callback);
        }
    }

    public void request(String[] permission, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            mPermissionMgrFragment.request(permission);
            mPermissionMgrFragment.setCallback(callback);
        }
    }

    public boolean shouldShowRequest(String permission) {
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            return mPermissionMgrFragment.shouldShowRequest(permission);
        }
        return false;
    }
}
