package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.qihoo.msearch.activity.AppGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The choices that the settings screens keep (SettingManager). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsStorageTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppGlobal.setApp(context);
        // SettingManager keeps the files of the first context that it met: start from this one.
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
    }

    @Test
    public void settingsScreensKeepTheirChoices() {
        SettingManager settings = SettingManager.getInstance();
        settings.putInt(SettingManager.KEY_ROUTE_TYPE, SettingManager.VALUE_ROUTE_TYPE_BUS);
        settings.putInt(SettingManager.KEY_ROUTE_TYPE, SettingManager.VALUE_ROUTE_TYPE_WALK);
        // The last route type that is not walking is kept beside it (OnPreSetListener4Routine).
        assertEquals(SettingManager.VALUE_ROUTE_TYPE_BUS, settings.getInt("routetype_nonwalk", -1));
        settings.putBoolean(SettingManager.KEY_QUIET_VOICE, true);
        assertEquals(SettingManager.VALUE_ROUTE_TYPE_WALK,
                settings.getInt(SettingManager.KEY_ROUTE_TYPE, SettingManager.VALUE_ROUTE_TYPE_CAR));
        assertTrue(settings.getBoolean(SettingManager.KEY_QUIET_VOICE, false));
        assertEquals("none", settings.getString("never_set", "none"));
    }
}
