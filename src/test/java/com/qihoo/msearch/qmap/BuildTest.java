package com.qihoo.msearch.qmap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.qihoo.msearch.base.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build: aapt's resource table and R reach the code, and code of the build runs on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void resourcesAndDisplayMetricsReachTheCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("地图", activity.getString(R.string.app_name));
        DisplayUtils.init(activity);
        assertEquals(Math.round(10 * activity.getResources().getDisplayMetrics().density), DisplayUtils.dp2px(10));
    }
}
