package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.NetworkListener;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servers.Servers;

import java.io.File;

/**
 * The offline map screen on the data engine's stand-in: the app's cities are listed, one downloads from the
 * map data host, pauses and resumes, to done and moves to the downloaded list, where it is deleted; a city of a
 * province downloads on its own; with too little free space none starts. Settings mark 离线地图 while a
 * downloaded city's data is older than the host's, until it is downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapDataTest {

    @Before
    public void setUp() {
        // a new run is a new process: the network watcher and data manager of the last one go, and the
        // map engine starts again (its data engine checks the data on the device)
        ReflectionHelpers.setStaticField(NetworkListener.class, "instance", null);
        ReflectionHelpers.setStaticField(DataMgrUtils.class, "instance", null);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(QHAppFactory.class, "instance"), "nativeHandle", 0L);
    }

    private static ScreenDriver openCityList(long freeBytes) throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, (int) (freeBytes / 4096) + 1, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.tap("shezhi");
        driver.tap("add_setting_download");
        driver.tap("iv_setting");
        driver.tap("rb_all_download");
        while (driver.permissionQuestion() != null) {
            driver.answerPermissions(true);
        }
        driver.back();
        driver.tap("rb_downloadlist");
        return driver;
    }


    @Test
    public void aCityDownloadsToDone() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = openCityList(1L << 32);
            assertTrue(driver.texts().toString(), driver.texts().contains("北京"));
            assertTrue(driver.texts().contains("广东省"));

            File file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mapdata"), "110000.dat");
            driver.tap("iv_icon2");
            // paused in the download window, the part stays; resumed, it goes on from there to done
            driver.tap("tv_toview");
            driver.tap("iv_icon");
            assertTrue(ScreenDriver.await(() -> "已暂停北京".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(file.length() > 0 && file.length() < 2621440);
            driver.tap("iv_icon");
            assertTrue(ScreenDriver.await(() -> "已下载北京".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(2621440, file.length());
            driver.tap("rb_localpacket");
            assertTrue(driver.texts().contains("北京"));

            // a long press on the downloaded city asks, then erases its data
            driver.current().findViewById(R.id.detail_listView01).findViewById(R.id.rl_main).performLongClick();
            driver.settle();
            driver.tap("confirm_btn");
            assertTrue(ScreenDriver.await(() -> "已删除北京".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(file.exists());
        }
    }

    @Test
    public void aCityOfAProvinceDownloadsOnItsOwn() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = openCityList(1L << 32);
            // the expanded province lists each of its cities, with no words of its own in their rows
            driver.tap(driver.findText("广东省"), 1);
            assertTrue(driver.texts().toString(), driver.texts().contains("广州") && driver.texts().contains("深圳"));
            assertFalse(driver.texts().toString(), driver.texts().contains("Duetitle"));

            View shenzhen = driver.findText("深圳"); // its row
            driver.tap(shenzhen.findViewById(R.id.iv_subicon2), 1);
            assertTrue(ScreenDriver.await(() -> "已下载深圳".equals(ShadowToast.getTextOfLatestToast())));
            File mapdata = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mapdata");
            assertTrue(new File(mapdata, "440300.dat").exists());
            assertFalse(new File(mapdata, "440100.dat").exists());
        }
    }

    @Test
    public void tooLittleFreeSpaceStartsNoDownload() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = openCityList(50L << 20);
            driver.tap("iv_icon2");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.map_download_no_capacity),
                    ShadowToast.getTextOfLatestToast());
            for (String request : servers.log) {
                assertFalse(request, request.contains("mapdata.example"));
            }
        }
    }

    @Test
    public void settingsMarkOfflineMapsWhileACitysDataIsOutOfDate() throws Exception {
        // 广州's data of an older version than the map data host's is on the device
        System.setProperty("mapdata.installed", "440100:20180601");
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.answerPermissions(true);
            driver.tap("shezhi");
            assertTrue(driver.texts().toString(), redPoint(driver));

            // on any network the offline maps download the city's data again
            driver.tap("add_setting_download");
            driver.tap("iv_setting");
            driver.tap("rb_all_download");
            while (driver.permissionQuestion() != null) {
                driver.answerPermissions(true);
            }
            driver.back();
            driver.back();
            driver.tap("add_setting_download");
            assertTrue(driver.texts().toString(), ScreenDriver.await(() -> "已下载广州".equals(ShadowToast.getTextOfLatestToast())));
            driver.back();
            assertFalse(redPoint(driver));
        } finally {
            System.clearProperty("mapdata.installed");
        }
    }

    private static boolean redPoint(ScreenDriver driver) {
        View point = driver.find("redpoint_download");
        return point instanceof ViewGroup && ((ViewGroup) point).getChildAt(1) instanceof BadgeView
                && ((ViewGroup) point).getChildAt(1).isShown();
    }
}
