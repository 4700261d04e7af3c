package com.qihoo.souplugin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.qmap.R;
import com.qihoo.souplugin.BrowserActivity;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewManager;
import com.qihoo.souplugin.newschannel.ChannelActivity;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.souplugin.view.ultrapulltorefresh.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import servers.Servers;
import webhost.ShadowWebIconDatabase;

/**
 * The plug-in's news home against the news server's replacement: headlines, a channel the manager adds, a channel
 * picked by its name, a headline opened, the local channel, and the search box's suggestions and results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowWebIconDatabase.class, qualifiers = "w360dp-h640dp")
public class NewsHomeTest {
    private ActivityController<BrowserActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MultitabWebviewManager.getInstance().destroy();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until the screen shows the text (the feed answers on Volley's threads). */
    private static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 300 && !shown.contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shown.clear();
            texts(activity.getWindow().getDecorView(), shown);
        }
        assertTrue(text + " not in " + shown, shown.contains(text));
        return shown;
    }

    @Test
    public void theHomeListsHeadlinesAChannelTheManagerAddsListsItsOwnAndAHeadlineOpens() throws Exception {
        try (Servers servers = Servers.start()) {
            BrowserActivity activity = startNewsHome();
            waitFor(activity, "北京今冬首场降雪将至 气象台发布提示");

            NewsFragment news = (NewsFragment) activity.getFragmentHandler().getCurrentFragment();
            addAndOpenChannel(activity, news, 7, 6);

            List<String> shown = waitFor(activity, "国足公布集训名单");
            assertTrue(shown.toString(), !shown.contains("北京今冬首场降雪将至 气象台发布提示"));
            assertTrue(servers.log.toString(), servers.log.toString().contains("/list?") && servers.log.toString().contains("c=sports"));

            open(activity, "国足公布集训名单");
            assertEquals("http://news.example/a/n041.html", MultitabWebviewManager.getInstance().getCurrentInstance().getUrl());
        }
    }

    @Test
    public void theLocalChannelListsItsNewsAndTheSearchBoxSuggestsAndShowsResults() throws Exception {
        try (Servers servers = Servers.start()) {
            BrowserActivity activity = startNewsHome();
            waitFor(activity, "北京今冬首场降雪将至 气象台发布提示");
            NewsFragment news = (NewsFragment) activity.getFragmentHandler().getCurrentFragment();
            ChannelActivity channels = openChannels(activity);
            ((RecyclerView) channels.findViewById(R.id.recy)).findViewHolderForAdapterPosition(2).itemView.performClick();
            news.onActivityResult(NewsFragment.REQUEST_CHANNEL, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
            waitFor(activity, "东城区老旧小区改造进展");

            activity.findViewById(R.id.news_header_edit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) activity.findViewById(R.id.search_view_edit)).setText("故宫");
            waitFor(activity, "故宫博物院");
            activity.findViewById(R.id.search_btn).performClick();
            String results = null;
            for (int i = 0; i < 300 && !"故宫 - 搜索".equals(results); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                MultitabWebviewController page = MultitabWebviewManager.getInstance().getCurrentInstance();
                results = page == null ? null : page.getTitle();
            }
            assertEquals("故宫 - 搜索", results);
            assertTrue(servers.log.toString(), servers.log.toString().contains("GET m.so.com/suggest/mso?kw=%E6%95%85%E5%AE%AB"));
        }
    }

    /** The channels' names show over the pager; a tap on 本地 there shows the local channel's news. */
    @Test
    public void aTapOnAChannelsNameOverThePagerShowsThatChannel() throws Exception {
        try (Servers servers = Servers.start()) {
            BrowserActivity activity = startNewsHome();
            waitFor(activity, "北京今冬首场降雪将至 气象台发布提示");
            List<View> local = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) local, "本地", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, local.size());
            local.get(0).performClick();
            waitFor(activity, "东城区老旧小区改造进展");
        }
    }

    /**
     * At the end of a list its next page comes: the home's second page (n007-n012), and a channel's seventh item; the
     * channel shown again after the channel list changed (财经 added, then 推荐 shown) starts at its first item.
     */
    @Test
    public void theHomeAndAChannelLoadTheirNextPageAtTheirEndAndAChannelShownAgainStartsAtItsTop() throws Exception {
        try (Servers servers = Servers.start()) {
            BrowserActivity activity = startNewsHome();
            waitFor(activity, "北京今冬首场降雪将至 气象台发布提示");
            scrollToEnd(activity);
            waitFor(activity, "春运火车票开售时间确定");

            NewsFragment news = (NewsFragment) activity.getFragmentHandler().getCurrentFragment();
            addAndOpenChannel(activity, news, 7, 6);
            waitFor(activity, "国足公布集训名单");
            scrollToEnd(activity);
            waitFor(activity, "全民健身步道新增五条");

            addAndOpenChannel(activity, news, 8, 1);
            waitFor(activity, "北京今冬首场降雪将至 气象台发布提示");
            List<View> sports = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) sports, "体育", View.FIND_VIEWS_WITH_TEXT);
            sports.get(0).performClick();
            waitFor(activity, "国足公布集训名单");
        }
    }

    /** Scrolls the shown news list to its end, as a swipe does, until it comes to rest. */
    private static void scrollToEnd(Activity activity) {
        RecyclerView list = shownList(activity.getWindow().getDecorView());
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.getParent() instanceof PtrFrameLayout) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** In the channel manager, taps the channel at {@code added} (into my channels), then the one at {@code opened}. */
    private static void addAndOpenChannel(BrowserActivity activity, NewsFragment news, int added, int opened) {
        ChannelActivity channels = openChannels(activity);
        RecyclerView list = (RecyclerView) channels.findViewById(R.id.recy);
        list.findViewHolderForAdapterPosition(added).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(opened).itemView.performClick();
        news.onActivityResult(NewsFragment.REQUEST_CHANNEL, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
    }

    /** The news home's "+" opens the channel manager, laid out with its channels. */
    private static ChannelActivity openChannels(BrowserActivity activity) {
        List<View> plus = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) plus, "+", View.FIND_VIEWS_WITH_TEXT);
        plus.get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) channels.findViewById(R.id.recy);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return channels;
    }

    /** The plug-in's entry on the code's own hosts (another test of this run may have moved them). */
    private BrowserActivity startNewsHome() {
        AppGlobal.setApp(RuntimeEnvironment.getApplication());
        UrlConfig.NEWS_HOST = "http://news.example";
        UrlConfig.SUG_HOST = "http://sug.example";
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        return controller.get();
    }

    /** Taps the card of the headline. */
    private static void open(Activity activity, String title) {
        List<View> headline = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) headline, title, View.FIND_VIEWS_WITH_TEXT);
        View card = headline.get(0);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressOnTheLoadedPagesTitleOffersSearchesOfItsWords() throws Exception {
        try (Servers servers = Servers.start()) {
            BrowserActivity activity = startNewsHome();
            waitFor(activity, "地铁新线开通 沿线居民出行更方便");
            open(activity, "地铁新线开通 沿线居民出行更方便");
            waitFor(activity, "news.example");

            List<View> title = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) title, "news.example", View.FIND_VIEWS_WITH_TEXT);
            title.get(0).performLongClick();
            List<String> offered = new ArrayList<>();
            for (int i = 0; i < 300 && !offered.contains("地铁新线开通 沿线居民出行更方便"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                offered.clear();
                if (ShadowDialog.getLatestDialog() != null) {
                    texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), offered);
                }
            }
            assertTrue(offered.toString(), offered.contains("复制") && offered.contains("地铁新线开通 沿线居民出行更方便"));
            assertTrue(servers.log.toString(), servers.log.toString().contains("title=%E5%9C%B0%E9%93%81"));
        }
    }
}
