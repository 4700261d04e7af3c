package com.qihoo360.mobilesafe.authguidelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** The permission guide on a phone of no adapted ROM: codes are "not applicable", a host's change is stored and told once, requests are throttled per group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthGuiderTest {

    @Test
    public void statusChangesAreStoredAndBroadcastOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthGuider guider = new AuthGuider(app, false, null, null, null, null);
        assertNull(AuthGuider.getCurrentRom());
        assertEquals(6, guider.queryAuthStatus(3));
        assertFalse(guider.startAuthGuide(3));

        guider.setAuthStatus(3, true);
        guider.setAuthStatus(3, true);
        assertEquals(4, AuthGuidePref.getAuthStatus(3));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int changes = 0;
        for (Intent intent : sent) {
            if ("AUTH_ON_CHANGE_ACTION".equals(intent.getAction())) {
                changes++;
                assertEquals(3, intent.getIntExtra("auth_code", 0));
                assertEquals(4, intent.getIntExtra("auth_status", 0));
            }
        }
        assertEquals(1, changes);
    }

    @Test
    public void aGroupIsAskedAtMostOnceADayAndCodesNeedAGroup() throws Exception {
        AuthGuider guider = new AuthGuider(RuntimeEnvironment.getApplication(), false, null, null, null, null);
        assertTrue(guider.requestAuthFilter("CONTACTS"));
        AuthGuidePref.setSameAuthTimestamp("CONTACTS");
        assertFalse(guider.requestAuthFilter("CONTACTS"));
        assertFalse(guider.requestAuthFilter(""));

        assertTrue(guider.checkLegalAuthCode(66, null));
        assertFalse(guider.checkLegalAuthCode(5, null));
        assertFalse(guider.checkLegalAuthCode(84, "CONTACTS"));
        assertFalse(guider.requestAuth(3));
    }

    @Test
    public void aCodeIsQueuedBehindAQueuedOverlayRequest() throws Exception {
        ShadowBuild.setFingerprint("Xiaomi/sample/sample:9/PKQ1/V10.3:user/release-keys");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        AuthGuider guider = new AuthGuider(RuntimeEnvironment.getApplication(), false, null, null, null, null);
        AuthGuidePrefWrapper.setActivityShow();
        AuthGuidePrefWrapper.setRequestAuthTimestamp();
        AuthGuider.authCodeCacheQueue.add(66);

        assertTrue(guider.requestAuth(9));
        assertTrue(AuthGuider.authCodeCacheQueue.contains(9));
    }

    @Test
    public void theFloatWindowGuideShowsTheTipItReports() throws Exception {
        ShadowSystemProperties.override("ro.product.brand", "oppo");
        ShadowSystemProperties.override("ro.build.version.opporom", "V5.2");
        final String[] shown = new String[1];
        AuthGuider guider = new AuthGuider(RuntimeEnvironment.getApplication(), false, null, null,
                new AuthGuider.UICallbackInterface() {
                    @Override
                    public void onUIJump(int type, int authCode, String extra) {
                        shown[0] = extra;
                    }
                }, null);

        assertTrue(guider.startAuthGuide(5));
        assertEquals(guider.getAuthDetail(5), shown[0]);
    }
}
