package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.update.AppUpdateManager;
import com.qihoo.msearch.base.update.PullDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servers.Servers;

import java.util.Map;


/**
 * About's update check against the update server's replacement: a newer version is offered in its
 * dialog and its package downloads to the install dialog, whose 立即安装 hands it to the installer; the
 * same version is "up to date"; a package the server no longer has ends in the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckFlowTest {

    @Before
    public void setUp() {
        // the manifest's UPDATE_SERVER_URL, not another test's server
        ReflectionHelpers.setStaticField(UpdateCommand.class, "serverUrl", null);
        // a new run is a new process: the update singletons of the last one (its receiver, its dialogs) go
        ReflectionHelpers.setStaticField(PullDataManager.class, "sPullDataManager", null);
        ReflectionHelpers.setStaticField(AppUpdateManager.class, "instance", null);
        // and so do its screens' update buses (with the last run's screens on them) and the file
        // provider's paths of its files folder
        ReflectionHelpers.<Map<String, ?>>getStaticField(QEventBus.class, "mapEventBus").remove("AboutMapFragment");
        ReflectionHelpers.<Map<String, ?>>getStaticField(QEventBus.class, "mapEventBus").remove("NavigationActivity");
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("update.version");
    }

    private static ScreenDriver openAbout() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.tap("shezhi");
        driver.tap("about360_map");
        driver.tap("rl_map_upgrade");
        return driver;
    }


    @Test
    public void newerVersionIsOfferedAndDownloadsToTheInstallDialog() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = openAbout();
            assertTrue(ScreenDriver.await(() -> driver.texts().contains("立即下载")));
            assertTrue(driver.texts().contains("有新版了,点我下载"));

            driver.tap("update_button_ensure");
            assertTrue(ScreenDriver.await(() -> driver.texts().contains("立即安装")));
            assertTrue(servers.log.contains("GET 127.0.0.1:8782/v5/package/360map-4.2.0.1010.apk"));

            // 立即安装 hands the downloaded package to the phone's installer, which may read it
            driver.tap("update_button_ensure");
            assertEquals("application/vnd.android.package-archive", driver.installing.getType());
            assertTrue((driver.installing.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (Cursor apk = RuntimeEnvironment.getApplication().getContentResolver().query(driver.installing.getData(), null, null, null, null)) {
                assertTrue(apk.moveToFirst());
                assertTrue(apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
            }
        }
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        try (Servers servers = Servers.start()) {
            System.setProperty("update.version", "4.1.0.1004");
            ScreenDriver driver = openAbout();
            assertTrue(ScreenDriver.await(() -> driver.texts().contains("当前是最新版本")));
        }
    }

    @Test
    public void aPackageTheServerNoLongerHasFailsTheDownload() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = openAbout();
            assertTrue(ScreenDriver.await(() -> driver.texts().contains("立即下载")));
            // the server moves on to another version before the download asks for the offered one
            System.setProperty("update.version", "4.2.0.1011");
            driver.tap("update_button_ensure");
            assertTrue(ScreenDriver.await(() -> "更新失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
        }
    }
}
