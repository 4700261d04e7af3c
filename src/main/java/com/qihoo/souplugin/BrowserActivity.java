package com.qihoo.souplugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.browser.feature.Feature_BawdryFilter.Feature_BawdryFilter;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.fragment.NewsFragment;
import com.qihoo.souplugin.manager.MainUICommandCenter;
import com.qihoo.souplugin.view.searchview.UrlParams;

/**
 * The in-app browser: the news home, the search input and the multitab browser as pages of one
 * activity. The switches that the application events ask for (MainUICommandCenter) are carried
 * out here. A URL given as the intent's data, or as its "url" extra, opens in a new tab. Every tab
 * gets the site filter, which also answers the tab's address and title (WebViewEx asks it).
 */
public class BrowserActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";

    private final MainUICommandCenter mCommandCenter = new MainUICommandCenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHandler.setMainActivity(this);
        QdasManager.setContext(getApplicationContext());
        mCommandCenter.init(this);
        MultitabWebviewManager.getInstance().addAdditionalFeature(new Feature_BawdryFilter());
        QEventBus.getEventBus().register(this);
        if (savedInstanceState == null) {
            getFragmentHandler().switchToFragment(NewsFragment.class, false, -1, -1, -1, -1, this);
            openUrlOf(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openUrlOf(intent);
    }

    private void openUrlOf(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String url = data != null ? data.toString() : intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
            QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(url, UrlParams.OpenType.newTab,
                    UrlParams.BackTo.home));
        }
    }

    public void onEventMainThread(ApplicationEvents.SwitchToFragment event) {
        getFragmentHandler().switchToFragment(event.fragmentClass, event.addToBackStack, event.enterAnimation,
                event.exitAnimation, event.popEnterAnimation, event.popExitAnimation, this);
    }

    /** The browser is the app's page itself: it is not closed by a swipe. */
    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void onDestroy() {
        QEventBus.getEventBus().unregister(this);
        mCommandCenter.unInit();
        super.onDestroy();
    }
}
