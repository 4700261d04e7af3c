package com.zenberix.grantedutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runtime permissions: what is granted is reported, and the callback gets the granted ones only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionMgrTest {
    @Test
    public void requestReportsOnlyTheGrantedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionMgr manager = new PermissionMgr(activity);
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

        assertFalse(manager.isGranted(wanted));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(manager.isGranted(Manifest.permission.RECORD_AUDIO));
        assertFalse(manager.isGranted(wanted));

        final List<String> granted = new ArrayList<>();
        manager.request(wanted, new PermissionMgr.PermissionCallback() {
            @Override
            public void onSuccess(List<String> permissions) {
                granted.addAll(permissions);
            }
        });
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("permission.manager.fragment.tag");
        fragment.onRequestPermissionsResult(100, wanted,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), granted);
    }
}
