package com.qihoo.msearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.msearch.fragment.BrowserFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import servers.Servers;

/**
 * The settings' web pages in the app's browser: fetched from the map site's replacement, or its error page without it, which
 * reloads the page; the terms of use in the phone's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** The browser screen once its page has loaded or failed (the page comes on a thread of the web view). */
    private static BrowserFragment page(ScreenDriver driver) throws InterruptedException {
        Fragment shown = null;
        for (int i = 0; i < 50; i++) {
            driver.settle();
            shown = ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (shown.getView().findViewById(R.id.loading_page).getVisibility() != View.VISIBLE) {
                break;
            }
        }
        assertEquals(BrowserFragment.class, shown.getClass());
        return (BrowserFragment) shown;
    }

    @Test
    public void feedbackShowsTheSitesPage() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("shezhi");
            driver.tap("feedback");
            BrowserFragment browser = page(driver);

            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.contains("意见反馈"));
            assertEquals(View.GONE, browser.getView().findViewById(R.id.loading_page).getVisibility());
            assertTrue(servers.log.toString(), servers.log.contains("GET map.example/placeAndOpinion.html"));
        }
    }

    @Test
    public void termsOfUseOpenInThePhonesBrowser() throws Exception {
        try (Servers servers = Servers.start()) {
            ScreenDriver driver = new ScreenDriver();
            driver.launch();
            driver.tap("btn_agree");
            driver.tap("shezhi");
            driver.tap("about360_map");
            driver.tap("user_items");

            List<String> browsed = driver.takeBrowsed();
            assertTrue(browsed.toString(), browsed.contains("[page 服务条款 - https://m.map.example/appclient/term.html]"));
        }
    }

    @Test
    public void aPageThatDoesNotLoadShowsTheErrorPage() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch();
        driver.tap("btn_agree");
        driver.tap("shezhi");
        driver.tap("feedback");
        page(driver);

        assertTrue(driver.texts().toString(), driver.texts().contains(driver.current().getString(R.string.web_error_reload)));

        // once the site answers, "Tap to reload" loads the page again
        try (Servers servers = Servers.start()) {
            driver.tapText(driver.current().getString(R.string.web_error_reload));
            for (int i = 0; i < 20 && !driver.texts().contains("| 请描述您遇到的问题或建议。"); i++) {
                driver.settle();
            }
            assertTrue(driver.texts().toString(), driver.texts().contains("| 请描述您遇到的问题或建议。"));
        }
    }

    @Test
    public void aHeadlineThatDoesNotLoadShowsThePlugInsErrorPage() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a/n001.html"))
                .setClassName(RuntimeEnvironment.getApplication(), "com.qihoo.souplugin.BrowserActivity"));
        for (int i = 0; i < 50 && !driver.texts().contains("| 网页加载失败，请检查网络后重试"); i++) {
            driver.settle();
        }

        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("[page http://news.example/a/n001.html - http://news.example/a/n001.html]"));
        assertTrue(texts.toString(), texts.contains("| 网页加载失败，请检查网络后重试"));

        // once the site answers, the page's 重新加载 (window.mso_android_errorpage.refresh(), a prompt to the web view)
        // loads the headline again
        try (Servers servers = Servers.start()) {
            WebView view = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();
            view.getWebChromeClient().onJsPrompt(view, view.getUrl(), "{\"obj\":\"mso_android_errorpage\",\"func\":\"refresh\",\"args\":[]}",
                    "JsInterfaceManager:", new JsPromptResult(result -> { }));
            String headline = "[page 北京今冬首场降雪将至 气象台发布提示 - http://news.example/a/n001.html]";
            for (int i = 0; i < 50 && !driver.texts().contains(headline); i++) {
                driver.settle();
            }
            assertTrue(driver.texts().toString(), driver.texts().contains(headline));
        }
    }
}
