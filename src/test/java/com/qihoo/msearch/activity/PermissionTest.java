package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.qmap.authguide.activity.RequestPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * Permissions: the map asks for the location; denied, the app says it cannot locate, allowed, it
 * locates again. From the second start on, the map asks the permission guide for the phone state,
 * which on a ROM that the guide knows opens its request screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void theLocationRequestDeniedSaysSoAndAllowedLocates() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        Activity map = driver.current();
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有定位权限，无法为您提供定位服务", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fromTheSecondStartTheMapOpensTheGuideOnAKnownRom() throws Exception {
        ShadowBuild.setFingerprint("Xiaomi/sample/sample:9/PKQ1/V10.3:user/release-keys");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        PermissionsManager.getInstance().releaseAuthGuider();
        try {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            assertEquals(false, SpUtils.getBoolean("sp_is_first_in", "key_is_first_in", true));
            assertNotNull(PermissionsManager.getInstance().getAuthGuider());

            driver.launch();
            assertEquals("the guide's request screen opens", RequestPermissionActivity.class, driver.current().getClass());
            assertEquals(31, driver.current().getIntent().getIntExtra("auth_code", 0));
        } finally {
            // the guider keeps the ROM it found for the process; the next start finds this host's again
            PermissionsManager.getInstance().releaseAuthGuider();
        }
    }
}
