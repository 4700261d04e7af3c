package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbelix.mobile.lbs.navi.QHNavi;
import com.qihoo.msearch.base.utils.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servers.Servers;

import java.io.File;

/** The male navigation voice, chosen in the navigation settings, downloads from the voice-file host and is used. */
@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {

    @Test
    public void theMaleVoiceDownloadsAndIsChosen() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("shezhi");
            driver.tap("setting_inner");
            driver.tap("setting_navigate");
            driver.tap("rb_nan");
            assertTrue(driver.texts().toString(), driver.texts().contains("下载男声导航语音"));
            driver.tap("button1");
            for (int i = 0; i < 100 && !"语音包下载成功，已自动切换".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("语音包下载成功，已自动切换", ShadowToast.getTextOfLatestToast());
            assertEquals(8388608, new File(MapUtil.getVoiceStrPath(QHNavi.kSpeakerMaleChinese)).length());
            assertEquals(QHNavi.kSpeakerMaleChinese, ((NavigationActivity) driver.current()).getMapMediator().getSpeakRole());
        }
    }
}
