package com.qihoo.souplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.haosou.common.constant.PublicConstant;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.mgr.QueryHIstoryMgr;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.browser.multitab.ui.BrowserFragment;
import com.qihoo.souplugin.fragment.BrowserSearchFragment;
import com.qihoo.souplugin.fragment.BrowserWebFragment;
import com.qihoo.souplugin.fragment.SearchFloatFragment;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import webhost.ShadowWebIconDatabase;

/** The in-app browser: a URL handed to it, the search input, and Back through the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowWebIconDatabase.class)
public class BrowserTest {
    private ActivityController<BrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        ThisMachine.pointServersHere();
        AppGlobal.setApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MultitabWebviewManager.getInstance().destroy();
        QEventBus.getEventBus().removeStickyEvent(SearchBrowserEvents.SwitchWebViewUI.class);
    }

    private BrowserActivity start(Intent intent) {
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Fragment page(BrowserActivity activity) {
        BrowserFragment browser = (BrowserFragment) activity.getFragmentHandler().getCurrentFragment();
        return browser.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void aUrlGivenToTheBrowserOpensInATabOnTheWebPage() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/a.html")));

        MultitabWebviewController tab = MultitabWebviewManager.getInstance().getCurrentInstance();
        assertEquals("http://page.test/a.html", tab.getUrl());
        assertEquals(1, MultitabWebviewManager.getInstance().getAllInstances().size());
        assertEquals("http://page.test/a.html", tab.getWebView().getUrl());
        assertTrue(activity.getFragmentHandler().getCurrentFragment() instanceof BrowserFragment);
        assertTrue(page(activity) instanceof BrowserWebFragment);
    }

    @Test
    public void theSearchInputOpensAddressesAndSearchesWords() {
        BrowserActivity activity = start(new Intent());
        QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment("", SearchType.WebPage.ordinal(),
                UrlParams.OpenType.newTab, UrlParams.BackTo.current, "test_src"));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFloatFragment input = (SearchFloatFragment) activity.getFragmentHandler().getCurrentFragment();

        input.doSearch(" example.test/news ", "test_src");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.test/news", MultitabWebviewManager.getInstance().getCurrentInstance().getUrl());
        assertTrue(page(activity) instanceof BrowserWebFragment);

        QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment("", SearchType.WebPage.ordinal(),
                UrlParams.OpenType.newTab, UrlParams.BackTo.current, "test_src"));
        shadowOf(Looper.getMainLooper()).idle();
        input = (SearchFloatFragment) activity.getFragmentHandler().getCurrentFragment();
        input.doSearch("weather today", "test_src");
        shadowOf(Looper.getMainLooper()).idle();

        MultitabWebviewController tab = MultitabWebviewManager.getInstance().getCurrentInstance();
        assertEquals(PublicConstant.SERVER_DO_MAIN + "/s?q=weather+today&src=test_src&mso_app=1",
                tab.getUrl());
        assertEquals(2, MultitabWebviewManager.getInstance().getAllInstances().size());
        assertTrue(page(activity) instanceof BrowserSearchFragment);
        assertEquals("weather today", QueryHIstoryMgr.GetQuery().get(0));
    }

    @Test
    public void enterInTheSearchInputSearchesOnce() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/a.html")));
        QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment("", SearchType.WebPage.ordinal(),
                UrlParams.OpenType.newTab, UrlParams.BackTo.current, "test_src"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView field = (TextView) activity.findViewById(R.id.search_view_edit);
        field.setText("weather today");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, MultitabWebviewManager.getInstance().getAllInstances().size());
    }

    @Test
    public void theSearchInputOpensOverAHistoryFileCutShort() throws Exception {
        java.io.OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("Query_Filter.db", 0);
        out.write("[\"weather to".getBytes("UTF-8"));
        out.close();
        BrowserActivity activity = start(new Intent());
        QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment("", SearchType.WebPage.ordinal(),
                UrlParams.OpenType.newTab, UrlParams.BackTo.current, "test_src"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentHandler().getCurrentFragment() instanceof SearchFloatFragment);
    }

    @Test
    public void backClosesATabOpenedFromAnotherAndShowsThatOneAgain() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/first")));
        MultitabWebviewController first = MultitabWebviewManager.getInstance().getCurrentInstance();
        QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl("http://page.test/second",
                UrlParams.OpenType.newTab, UrlParams.BackTo.current));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MultitabWebviewManager.getInstance().getAllInstances().size());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(first, MultitabWebviewManager.getInstance().getCurrentInstance());
        assertEquals(1, MultitabWebviewManager.getInstance().getAllInstances().size());
        assertNotNull(first.getWebViewBaseUI().getParent());
    }

    @Test
    public void twoDownloadsInARowOpenEachOnceAndTheBrowserGoesOn() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/a.html")));
        WebView view = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();
        shadowOf(view).getDownloadListener().onDownloadStart("http://page.test/a.apk", "", "", "application/octet-stream", 1);
        shadowOf(view).getDownloadListener().onDownloadStart("http://page.test/b.apk", "", "", "application/octet-stream", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(next.getDataString());
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList("http://page.test/a.apk", "http://page.test/b.apk"), opened);
    }

    @Test
    public void aFileInputThatNoFeatureTakesIsLeftToTheWebView() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/a.html")));
        WebView view = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();

        assertFalse(view.getWebChromeClient().onShowFileChooser(view, files -> { }, null));
    }

    @Test
    public void aConfirmDialogClosedWithBackAnswersThePage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.test/a.html")));
        WebView view = MultitabWebviewManager.getInstance().getCurrentInstance().getWebView();
        JsResult result = new JsResult(r -> { });

        assertTrue(view.getWebChromeClient().onJsConfirm(view, view.getUrl(), "Leave?", result));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }
}
