package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.qihoo.msearch.map.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import servers.Servers;

/**
 * Voice input from the search screen: the words the microphone hears go into a search; with none, the
 * dialog says it heard nothing.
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
        // the user has let the app use the microphone; its sounds play
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.tap("search_topbar_input");
        driver.tap("iv_search_topbar_volume");
        while (driver.permissionQuestion() != null) {
            driver.answerPermissions(true);
        }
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
    public void noWordsSaysNothingWasHeard() throws Exception {
        try (Servers servers = Servers.start()) {
            speak(null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_hear_sound), ShadowToast.getTextOfLatestToast());
        }
    }
}
