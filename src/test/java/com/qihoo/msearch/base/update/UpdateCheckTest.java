package com.qihoo.msearch.base.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.V5UpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The update check's events: the update component's broadcasts become the app's own (the downloaded
 * package is remembered), and each reaches the listeners as a notice, "already up to date" or a
 * data file to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest {

    @Test
    public void updateEventsReachTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobal.setApp(app);
        // SettingManager keeps the files of the first context that it met: start from this one.
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
        final List<String> events = new ArrayList<String>();
        V5Manager.register(new V5Manager.V5ActionListener() {
            @Override
            public void onUpdateNotice() {
                events.add("notice " + intent.getStringExtra("app_version"));
            }

            @Override
            public void onUpdateCheckOver() {
                events.add("up to date");
            }

            @Override
            public void onGetFile(String path) {
                events.add("file " + path);
            }
        });

        Intent finished = new Intent("com.qihoo.antivirus.update.action.UPDATE_OVER_E");
        finished.putExtra("app_path", "/sdcard/qmap/update.apk");
        new V5UpdateReceiver().onReceive(app, finished);
        assertEquals("/sdcard/qmap/update.apk", SettingManager.getInstance().getString("KEY_UPDATE_PATH", ""));

        Intent newer = new Intent(V5UpdateReceiver.ACTION_UPDATE_NOTICE).putExtra("app_version", "4.2.0.1100");
        V5Manager.onAction(newer);
        Intent same = new Intent(V5UpdateReceiver.ACTION_UPDATE_NOTICE).putExtra("app_version", AppGlobal.getVersionName());
        V5Manager.onAction(same);
        Intent file = new Intent(V5UpdateReceiver.ACTION_UPDATED_FILE_NOTIFY).putExtra("vdata_target_name", "city.dat");
        V5Manager.onAction(file);
        Intent loaded = new Intent(V5UpdateReceiver.ACTION_UPDATED_FILE_NOTIFY)
                .putExtra("vdata_target_name", "city.dat").putExtra("vdata_update_result", true);
        V5Manager.onAction(loaded);

        List<String> expected = new ArrayList<String>();
        expected.add("notice 4.2.0.1100");
        expected.add("up to date");
        expected.add("file city.dat");
        assertEquals(expected, events);
    }
}
