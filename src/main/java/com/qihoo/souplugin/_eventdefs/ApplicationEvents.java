/*
 * Defines message types as static nested classes, most with no fields and the rest holding public,
 * mutable fields filled by their constructors. The classes have no behaviour and do not refer to
 * each other; their only outside links are shared types such as Intent, Fragment and the UrlParams
 * enums. Several classes have overloaded constructors that chain to a fullest form, filling the
 * omitted arguments with fixed defaults such as -1, false, FROM_UNKNOW or UrlParams.BackTo.home.
 * Field-less classes carry nothing beyond their type, so two instances of one such class cannot be
 * told apart by content.
 */
package com.qihoo.souplugin._eventdefs;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.qihoo.souplugin.view.searchview.UrlParams;

public class ApplicationEvents {

    // *****************************************
    // home
    // *****************************************

    public static class HomeTabRefresh {
        /**
         * Delay in milliseconds, copied from the constructor argument.
         */
        public long delayms;

        /**
         * The boxed Long is unboxed on assignment, so passing null throws NullPointerException; a
         * value such as 500L gives delayms 500.
         */
        public HomeTabRefresh(Long delayms) {
            this.delayms = delayms;
        }
    }

    public static class UpdateNewsChannel {


    }

    public static class ShowViewPager {
        public boolean showPager;

        public ShowViewPager(boolean b) {
            showPager = b;
        }
    }

    public static class ShowHomePager {

    }

    public static class DismissSpanScreen {

    }

    public static class StoragePermissionCheck {

    }

    public static class DownloadAdd {

    }

    public static class DownloadAutoStart {
        public String beanUrl;

        public DownloadAutoStart(String url) {
            beanUrl = url;
        }
    }

    public static class FoundTabRedIcon {
        /**
         * Stored as given; the class does not check it against any range of positions.
         */
        public int position;

        public FoundTabRedIcon(int position) {
            this.position = position;
        }
    }

    public static class DismissLoginCard {

    }

    public static class CleanAllHistory {

    }

    public static class ShowSettingFeed {

    }

    public static class DismissTabRedIcon {
        public int position;

        public DismissTabRedIcon(int position) {
            this.position = position;
        }
    }

    public static class TabReselect {

    }

    public static class NewsHidden {
        public boolean hidden;

        public NewsHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

    public static class NewsPullDown {

    }

    public static class NewsFragmentSearchViewAnim {
        public boolean hide;

        public NewsFragmentSearchViewAnim(boolean b) {
            hide = b;
        }
    }

    public static class NewsFragmentUserVisible {
        public boolean visible;
        public boolean forceVisible;

        /**
         * Stores both flags unchanged and does not combine them; for example (false, true) gives
         * visible false with forceVisible true.
         */
        public NewsFragmentUserVisible(boolean isVisible, boolean force) {
            this.visible = isVisible;
            forceVisible = force;
        }
    }

    public static class SwitchNewsChannel {
        public String channelKey;

        public SwitchNewsChannel(String channel) {
            this.channelKey = channel;
        }
    }

    public static class PlayVideoShowWifi {

    }

    public static class GetSendAddress {

    }

    public static class ShowResidenceSugess {

    }

    public static class UpdateAround {
    }

    // *****************************************
    // sousuo
    // *****************************************

    public static class BrowserOnClickable {
        public boolean clickable;

        public BrowserOnClickable(boolean b) {
            clickable = b;
        }
    }

    public static class HomeHeaderGridMore {
        public boolean expand;

        public HomeHeaderGridMore(boolean b) {
            expand = b;
        }

    }

    public static class AutoUpdateInstallFlag {

    }

    public static class AutoUpdateFlag {

    }

    public static class ShareResponse {
        /**
         * A code equal to ERR_OK (0) marks success; this class never compares code against it
         * itself.
         */
        public static final int ERR_OK = 0;

        public String type;
        public int code;

        public ShareResponse(String t, int i) {
            type = t;
            code = i;
        }
    }


    public static class UpdateApk {
        /**
         * Codes 0 to 4 for the event field; the constructor accepts any int without checking it
         * against these.
         */
        public static final int EVENT_NO_UPDATE = 0;
        public static final int EVENT_TIMEOUT = 1;
        public static final int EVENT_ERROR = 2;
        public static final int EVENT_UPDATE_NOTICE = 3;
        public static final int EVENT_INSTALL_NOTICE = 4;

        public int event;
        /**
         * Stored exactly as passed, so it is null whenever the caller passes null.
         */
        public Intent intent;

        public UpdateApk(int event, Intent intent) {
            this.event = event;
            this.intent = intent;
        }
    }


    public static class QueueIdleTask {
        /**
         * Stored as given; this class never runs it.
         */
        public Runnable runnable;

        public QueueIdleTask(Runnable runnable) {
            this.runnable = runnable;
        }
    }


    public static class MoveToBack {
    }

    public static class ExitApplication {
    }

    public static class RemoveAllDeckView {
    }

    public static class SwitchWebviewTabsWithDeckViewFragment {
        public String from;

        public SwitchWebviewTabsWithDeckViewFragment(String from) {
            this.from = from;
        }
    }

    public static class SwitchHistoryTab {
        public String from;
        public int pageIndex;

        public SwitchHistoryTab(String from, int index) {
            this.from = from;
            this.pageIndex = index;
        }
    }

    public static class UpdateFavourite {


    }

    public static class UpdateHistory {

    }

    public static class ShowTabTuijian {

    }

    public static class ShowTabHaosou {

    }

    public static class SwitchToFragment {
        /**
         * Class of the fragment to switch to, not an instance of it.
         */
        public Class<? extends Fragment> fragmentClass;
        public boolean addToBackStack;
        public int enterAnimation;
        public int exitAnimation;
        public int popEnterAnimation;
        public int popExitAnimation;
        /**
         * None of the constructors set this, so it stays null until assigned directly.
         */
        public String extraUrl;

        /**
         * Passes -1 for every animation id; for example (X.class, true) gives enter, exit,
         * popEnter and popExit all equal to -1.
         */
        public SwitchToFragment(Class<? extends Fragment> clazz, boolean addToBackStack) {
            this(clazz, addToBackStack, -1, -1, -1, -1);
        }

        /**
         * Keeps the given enter and exit animations and passes -1 for both pop animations.
         */
        public SwitchToFragment(Class<? extends Fragment> clazz, boolean addToBackStack, int enterAnim, int exitAnim) {
            this(clazz, addToBackStack, enterAnim, exitAnim, -1, -1);
        }

        public SwitchToFragment(Class<? extends Fragment> clazz, boolean addToBackStack, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.fragmentClass = clazz;
            this.addToBackStack = addToBackStack;
            this.enterAnimation = enterAnim;
            this.exitAnimation = exitAnim;
            this.popEnterAnimation = popEnterAnim;
            this.popExitAnimation = popExitAnim;
        }
    }

    public static class CloseSoftInputMethod {
    }

    public static class GoBack {
    }

    public static class GoHome {
        public boolean withAnimation;

        /**
         * Chains to GoHome(false), so the default is no animation.
         */
        public GoHome() {
            this(false);
        }

        public GoHome(boolean b) {
            withAnimation = b;
        }
    }

    public static class GoSearchEdit {
        public String text;

        public GoSearchEdit(String text) {
            this.text = text;
        }
    }

    public static class ShowBrowserFragment {

    }

    public static class onMenuCleanRed {
        public boolean hideRedicon;

        public onMenuCleanRed(boolean hideRedicon) {
            this.hideRedicon = hideRedicon;
        }
    }

    public static class ShowRecomFloatFragment {
        public String query;
        public int searchTypeOrdinal;
        public UrlParams.OpenType openType;
        public UrlParams.BackTo backToWhere;
        public String src;
        /**
         * Only the six-argument constructor changes this; the other two leave it false.
         */
        public boolean isUrl = false;

        public ShowRecomFloatFragment(String query, int searchTypeOrdinal, UrlParams.OpenType openType, UrlParams.BackTo backToWhere, String src) {
            this.query = query;
            this.searchTypeOrdinal = searchTypeOrdinal;
            this.openType = openType;
            this.backToWhere = backToWhere;
            this.src = src;
        }

        /**
         * Fills backToWhere with UrlParams.BackTo.home and leaves isUrl false.
         */
        public ShowRecomFloatFragment(String query, int searchTypeOrdinal, UrlParams.OpenType openType,  String src) {
            this(query, searchTypeOrdinal, openType, UrlParams.BackTo.home, src);
        }

        /**
         * Chains to the five-argument constructor first, then sets isUrl, so every other field is
         * filled the same way as there.
         */
        public ShowRecomFloatFragment(String query, int searchTypeOrdinal, UrlParams.OpenType openType, UrlParams.BackTo backToWhere, String src, boolean isUrl) {
            this(query, searchTypeOrdinal, openType, backToWhere, src);
            this.isUrl = isUrl;
        }
    }

    public static class SearchWebTextResult {
        public String query;
        public int count;

        public SearchWebTextResult(String query, int count) {
            this.query = query;
            this.count = count;
        }
    }

    public static class SearchWebText {
        public String query;

        public SearchWebText(String query) {
            this.query = query;
        }
    }

    public static class ShowSearchFloatFragment {
        /**
         * Values for the from field; the two shorter constructors store FROM_UNKNOW (-1).
         */
        public static final int FROM_UNKNOW = -1;
        public static final int FROM_HOME0 = 0;
        public static final int FROM_RECOMMAND = 3;
        public static final int FROM_SEARCHRESULT = 4;
        public static final int FROM_WEB = 5;
        public static final int FROM_MULTTAB = 6;
        public static final int FROM_NOTIFICATION = 7;
        public String query;
        public int searchTypeOrdinal;
        public UrlParams.OpenType openType;
        public UrlParams.BackTo backToWhere;
        public String src;
        public int from;

        /**
         * Uses FROM_UNKNOW and UrlParams.BackTo.home; for example ("q", 0, t, "s") gives from -1
         * and backToWhere home.
         */
        public ShowSearchFloatFragment(String query, int searchTypeOrdinal, UrlParams.OpenType openType, String src) {
            this(FROM_UNKNOW, query, searchTypeOrdinal, openType, UrlParams.BackTo.home, src);
        }

        /**
         * Same as the four-argument form except that the caller picks backToWhere; from is still
         * FROM_UNKNOW.
         */
        public ShowSearchFloatFragment(String query, int searchTypeOrdinal, UrlParams.OpenType openType,UrlParams.BackTo backToWhere, String src) {
            this(FROM_UNKNOW, query, searchTypeOrdinal, openType, backToWhere, src);
        }

        public ShowSearchFloatFragment(int from, String query, int searchTypeOrdinal, UrlParams.OpenType openType,UrlParams.BackTo backToWhere, String src) {
            this.from = from;
            this.query = query;
            this.searchTypeOrdinal = searchTypeOrdinal;
            this.openType = openType;
            this.backToWhere = backToWhere;
            this.src = src;
        }
    }
}
