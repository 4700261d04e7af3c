/*
 * Holds browser-related message types as static nested classes. Most carry public fields set from
 * constructor arguments and some carry nothing, while ShareCharges keeps private fields behind
 * getters and setters. Several store WebView, View or MultitabWebviewController references exactly
 * as passed. Overloaded constructors chain to a fullest form and fill the rest with fixed defaults
 * such as false, UrlParams.BackTo.home or SearchType.WebPage.ordinal(). Some public fields are set
 * by no constructor and keep Java defaults until assigned directly.
 */
package com.qihoo.souplugin._eventdefs;

import android.view.View;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

public class SearchBrowserEvents {

    // *****************************************
    // homeTabContainer
    // *****************************************

    public static class ShowUnsafeBtn {
        public boolean show;

        public ShowUnsafeBtn(boolean b) {
            show = b;
        }

    }

    public static class HtmlInfo {
        public String description;

        public HtmlInfo(String desc) {
            description = desc;
        }
    }

    public static class SearchResultViewChangeEvent {
        public boolean show;
        public boolean showAnim;

        public SearchResultViewChangeEvent(boolean show, boolean showAnim) {
            this(show, showAnim, false);
        }

        // showByWebviewTag is accepted but not stored
        public SearchResultViewChangeEvent(boolean show, boolean showAnim, boolean showByWebviewTag) {
            this.show = show;
            this.showAnim = showAnim;
        }
    }


    public static class MenuBarChangeEvent {
        public boolean show;
        public boolean showAnim;
        /**
         * Unlike in SearchResultViewChangeEvent, this flag is stored; the two-argument constructor
         * sets it to false.
         */
        public boolean showByWebviewTag;

        public MenuBarChangeEvent(boolean show, boolean showAnim) {
            this(show, showAnim, false);
        }

        public MenuBarChangeEvent(boolean show, boolean showAnim, boolean showByWebviewTag) {
            this.show = show;
            this.showAnim = showAnim;
            this.showByWebviewTag = showByWebviewTag;
        }
    }

    public static class CheckUrlLoadingStart {
        public String url;

        public CheckUrlLoadingStart(String url) {
            this.url = url;
        }
    }

    public static class OnUrlCheck {


    }

    public static class OnLoadSlowly {
        /**
         * The URL given to the constructor, stored as is.
         */
        public String failingUrl;

        public OnLoadSlowly(String failUrl) {
            failingUrl = failUrl;

        }
    }

    public static class ProgressDialogBackPresssed {


    }


    public static class ShowMyFragment {

    }

    public static class VolModeChange {
        public boolean mIgnoreMode;

        public VolModeChange(boolean bIgnore) {
            mIgnoreMode = bIgnore;
        }
    }

    public static class SetHintBySearchType {
        public SearchType searchType;

        public SetHintBySearchType(SearchType type) {
            searchType = type;
        }
    }

    public static class Js12306 {
        public String js;

        public Js12306(String js) {
            this.js = js;
        }
    }

    /**
     * Animation choice carried by SwitchWebViewUI: in, out or none.
     */
    public enum SwitchAnim{
        in,
        out,
        none,
    }

    public static class SwitchWebViewUI {
        public MultitabWebviewController webviewInstance;
        public SwitchAnim type;
        /**
         * Not set by the constructor, so false until assigned directly.
         */
        public boolean fromSearch;
        /**
         * Stores the controller reference and animation type as given; null for either is
         * accepted.
         */
        public SwitchWebViewUI(MultitabWebviewController tab, SwitchAnim type) {
            webviewInstance = tab;
            this.type = type;
        }
    }

    public static class ChooseChannel {
        public String channelName;

        public ChooseChannel(String channel) {
            this.channelName = channel;
        }

    }

    // *****************************************
    // multitab
    // *****************************************

    public static class FakePageFinish {

        public WebView webView;

        public FakePageFinish(WebView webView) {
            this.webView = webView;
        }
    }

    public static class FileDownLoad {


    }

    /**
     * Unlike the other types here, keeps its four strings private and exposes them only through
     * getters and setters; the constructor sets all four.
     */
    public static class ShareCharges{
        private String title;
        private String content;
        private String url;
        private String from;
        public ShareCharges(String title, String content, String url, String from){
            this.title = title;
            this.content = content;
            this.url = url;
            this.from = from;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getFrom() {
            return from;
        }

    }

    public static class onTabUpdate {

    }

    public static class onProgressChanged {
        public WebView view;
        /**
         * Progress value as passed in; no range is enforced here.
         */
        public int newProgress;

        public onProgressChanged(WebView wv, int progress) {
            view = wv;
            newProgress = progress;
        }
    }


    public static class onReceivedError {
        public int errorCode;
        public String description;
        public String failingUrl;
        public WebView view;

        /**
         * Argument order differs from field order: the WebView comes first, then code, description
         * and failing URL.
         */
        public onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            this.description = description;
            this.errorCode = errorCode;
            this.failingUrl = failingUrl;
            this.view = webView;
        }
    }


    public static class onPageFinished {
        public WebView view;
        public String url;

        /**
         * Leaves view and url null.
         */
        public onPageFinished() {

        }

        public onPageFinished(WebView webView, String url) {
            this.view = webView;
            this.url = url;
        }
    }

    public static class onPageStarted {
        public WebView view;
        public String url;

        public onPageStarted(WebView webView, String url) {

            view = webView;
            this.url = url;
        }
    }

    public static class onUrlRequestSend {
        public WebView view;
        public String url;

        public onUrlRequestSend(WebView view, String url) {
            this.view = view;
            this.url = url;
        }
    }


    // *****************************************
    // fullscreen
    // *****************************************

    public static class ToggleFullscreen {
        public View view;
        /**
         * No constructor sets this, so it stays false unless assigned directly.
         */
        public boolean supportFullScreen;
        public boolean isFullscreen;


        /**
         * Sets only view and isFullscreen.
         */
        public ToggleFullscreen(View view, boolean fullscreen) {
            this.view = view;
            isFullscreen = fullscreen;
        }
    }

    // *****************************************
    // menubar
    // *****************************************

    public static class SettingUI {

    }
    public static class HistoryUI {

    }
    public static class DownloadUI {

    }


    public static class ShareBrowserUrl {
        public String title;

        public String url;

        public String content;

        public String imgUrl;

        public String gifUrl;

        /**
         * Only the boolean constructor sets this; the other two leave it false.
         */
        public boolean fromeH5 = false;

        /**
         * Leaves imgUrl and gifUrl null.
         */
        public ShareBrowserUrl(String t, String c, String u) {
            title = t;
            content = c;
            url = u;
        }

        public ShareBrowserUrl(String t, String c, String u, String i, String g) {
            title = t;
            content = c;
            url = u;
            imgUrl = i;
            gifUrl = g;
        }

        /**
         * Sets only fromeH5; title, content, url, imgUrl and gifUrl all stay null.
         */
        public ShareBrowserUrl(boolean isJs) {
            fromeH5 = isJs;
        }
    }

    public static class Share {
        public int shareTo;
        public boolean shareScreenshot;
        /**
         * The empty-string defaults remain only with the two shorter constructors; the
         * four-argument one replaces them with whatever is passed, null included.
         */
        public String title = "";
        public String url = "";

        /**
         * Chains with shareScreenshot false.
         */
        public Share(int shareTo) {
            this(shareTo, false);
        }

        public Share(int shareTo, boolean shareScreenshot) {
            this.shareTo = shareTo;
            this.shareScreenshot = shareScreenshot;
        }

        public Share(int shareTo, String title, String url, boolean shareScreenshot) {
            this.shareTo = shareTo;
            this.shareScreenshot = shareScreenshot;
            this.title = title;
            this.url = url;
        }
    }

    public static class Refresh {

    }

    public static class ShowFavorite {
        // 是否切换到历史fragment，还有收藏
        public boolean switchHistoryTab;

        // 是否显示收藏、历史到对话框
        public boolean showDialog;

        /**
         * Sets only showDialog; switchHistoryTab stays false because no constructor assigns it.
         */
        public ShowFavorite(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }

    public static class AddFavorite {
        public String title = "";
        public String url = "";

        /**
         * Keeps title and url as empty strings.
         */
        public AddFavorite() {
        }

        public AddFavorite(String t, String u) {
            this.title = t;
            this.url = u;
        }
    }

    public static class ShowTab {

    }

    public static class ShowRecommendFloatFragment {
        public String src;

        public ShowRecommendFloatFragment(String src) {
            this.src = src;
        }
    }

    public static class ShowPupupWebview {

    }


    public static class ShowPupupMenu {

    }

    public static class GoForward {

    }

    /**
     * A separate type from ApplicationEvents.GoHome despite the same shape, so an instance of one
     * is not an instance of the other.
     */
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

    public static class MenuBarEvent {

    }

    public static class LoadUrl {
        public String url;
        public UrlParams.OpenType openType;
        public UrlParams.BackTo backToWhere;
        public boolean showTitle;

        /**
         * Chains with UrlParams.BackTo.home; that form then passes showTitle false.
         */
        public LoadUrl(String url, UrlParams.OpenType openType) {
            this(url, openType, UrlParams.BackTo.home);
        }

        public LoadUrl(String url, UrlParams.OpenType openType, UrlParams.BackTo backToWhere) {
            this(url,openType,backToWhere,false);
        }

        public LoadUrl(String url, UrlParams.OpenType openType, UrlParams.BackTo backToWhere, boolean showTitle) {
            this.url = url;
            this.openType = openType;
            this.backToWhere = backToWhere;
            this.showTitle = showTitle;
        }
    }

    public static class FindText {
        public String query;
        public boolean showKeyboard;

        public FindText(String q, boolean b) {
            query = q;
            showKeyboard = b;
        }
    }

    public static class DoSearch {
        public String query;
        public String src = "msearch_app_index_input";
        public int searchTypeOrdinal = 0;
        public UrlParams.OpenType openType;
        public UrlParams.BackTo backToWhere;

        public DoSearch(String query, String src, int searchTypeOrdinal, UrlParams.OpenType openType, UrlParams.BackTo backToWhere) {
            this.query = query;
            this.src = src;
            this.searchTypeOrdinal = searchTypeOrdinal;
            this.openType = openType;
            this.backToWhere = backToWhere;
        }

        /**
         * Fills every other field: src "msearch_app_index_input", searchTypeOrdinal
         * SearchType.WebPage.ordinal(), openType replace and backToWhere home.
         */
        public DoSearch(String query) {
            this(query, "msearch_app_index_input", SearchType.WebPage.ordinal(), UrlParams.OpenType.replace, UrlParams.BackTo.home);
        }

        /**
         * Same as the full form, with backToWhere set to UrlParams.BackTo.home.
         */
        public DoSearch(String query, String src, int searchTypeOrdinal, UrlParams.OpenType openType) {
            this(query, src, searchTypeOrdinal, openType, UrlParams.BackTo.home);
        }

    }


}
