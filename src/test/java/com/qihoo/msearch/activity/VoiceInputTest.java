package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.norbelix.mobile.lbs.navi.ShadowQHNavi;
import com.qihoo.msearch.map.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.Servers;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice input from the search screen: the words the microphone hears go into a search, a question of the
 * weather is answered aloud; with none, the dialog says it heard nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    @After
    public void tearDown() {
        System.clearProperty("voice");
    }

    private static ScreenDriver speak(String words) throws Exception {
        if (words != null) {
            System.setProperty("voice", words);
        }
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.answerPermissions(true);
        driver.tap("shenbian"); // the nearby page's voice button (the search page hides its own)
        driver.tap("iv_search_topbar_volume");
        // 录音权限未设置: the app opens its details in the system settings, where the user turns the microphone on
        driver.tap("confirm_btn");
        driver.answerPermissions(true);
        driver.tap("iv_search_topbar_volume");
        for (int i = 0; i < 3; i++) {
            driver.settle();
        }
        return driver;
    }

    @Test
    public void spokenWordsAreSearched() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = speak("餐厅");
            boolean searched = false;
            for (int i = 0; i < 100 && !searched; i++) {
                Thread.sleep(50);
                driver.settle();
                for (String request : servers.log) {
                    searched |= request.contains("/search") && request.contains("%E9%A4%90%E5%8E%85");
                }
            }
            assertTrue(servers.log.toString(), searched);
        }
    }

    @Test
    public void weatherTodayIsSpoken() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = speak("今天天气");
            List<String> spoken = new ArrayList<>();
            for (int i = 0; i < 100 && !spoken.contains("今天晴,温度9~21℃,空气质量良"); i++) {
                Thread.sleep(50);
                driver.settle();
                spoken.addAll(ShadowQHNavi.takeSpoken());
            }
            // Beijing's first day of servers/data/weather.json
            assertTrue(spoken.toString(), spoken.contains("今天晴,温度9~21℃,空气质量良"));
        }
    }

    @Test
    public void noWordsSaysNothingWasHeard() throws Exception {
        try (Servers servers = Servers.start()) {
            speak(null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_hear_sound), ShadowToast.getTextOfLatestToast());
        }
    }
}
