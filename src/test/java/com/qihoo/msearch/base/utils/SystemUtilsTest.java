package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The app's start: statistics, and the scene service, only once the user has agreed to the data collection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemUtilsTest {

    @Test
    public void servicesStartOnlyAfterTheAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(SystemUtils.initQDasStat(app));

        new SharedPreferenceUtils(app, "QSRSelf").putBoolean("QDAS_AGREE", true);
        assertTrue(SystemUtils.initQDasStat(app));
        SystemUtils.startAutoService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.qihoo.msearch.base.utils.QSRSelfService", started.getComponent().getClassName());
        assertEquals("1000", started.getStringExtra("com.qihoo.msearch.service_src_value"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
