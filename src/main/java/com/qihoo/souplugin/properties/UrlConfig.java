package com.qihoo.souplugin.properties;

import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.UrlUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.souplugin.bean.WebsiteTrie;

import java.net.URLEncoder;

/**
 * The addresses of the news feeds, the channel list, the suggestions and the reports of the news
 * cards. Every address carries the device id (u) and the app version (v).
 */
public class UrlConfig {
    /** The news service (feeds, channel list, reports); a setting, so a test can point it at this machine. */
    public static String NEWS_HOST = "http://news.example";
    /** The suggestion service. */
    public static String SUG_HOST = "http://sug.example";

    private static String enc(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String common() {
        return "u=" + enc(DeviceUtils.getVerifyId(AppGlobal.getBaseApplication())) + "&v=" + enc(AppGlobal.getVersionName());
    }

    /** One page of a channel's feed; type 1 refreshes, 2 loads more; other is the cursor of the last page. */
    public static String getChannelNewsData(String qid, String type, String net, String channelKey, String other,
                                            String first) {
        return NEWS_HOST + "/list?" + common() + "&qid=" + enc(qid) + "&type=" + enc(type) + "&net=" + enc(net)
                + "&c=" + enc(channelKey) + "&other=" + enc(other) + "&first=" + enc(first);
    }

    /** One page of the home feed; action 1 refreshes. */
    public static String getHomeNewsData(String qid, String action, String net, String first, String other) {
        return NEWS_HOST + "/home?" + common() + "&qid=" + enc(qid) + "&action=" + enc(action) + "&net=" + enc(net)
                + "&first=" + enc(first) + "&other=" + enc(other);
    }

    /** One page of the news around the user's place. */
    public static String getNewsAroundUrl(String start, String word) {
        return NEWS_HOST + "/around?" + common() + "&start=" + enc(start) + "&words=" + enc(word);
    }

    /** The list of all channels. */
    public static String getChannelListData(String sqid) {
        return NEWS_HOST + "/channels?" + common() + "&sqid=" + enc(sqid);
    }

    /** Suggestions for a page: search, url and title are already encoded by the caller. */
    public static String getSearchSugUrl(String search, String url, String title) {
        return SUG_HOST + "/suggest/mso?" + common() + "&word=" + search + "&url=" + url + "&title=" + title;
    }

    /** Report of a click on a news card. */
    public static String HomeNewsClkReport(String source, String group, String qid) {
        return NEWS_HOST + "/report/click?" + common() + "&source=" + enc(source) + "&group=" + enc(group) + "&qid=" + enc(qid);
    }

    /** Report that the user does not like a news card. */
    public static String HomeNewsDislikeReport(String u, String qid, String channel, String s) {
        return NEWS_HOST + "/report/dislike?url=" + enc(u) + "&qid=" + enc(qid) + "&c=" + enc(channel) + "&s=" + enc(s)
                + "&" + common();
    }

    /** Report of a like ("1") or its undoing ("0") on a channel video. */
    public static String ChannelVideoLikeReport(String s_p, String s, String channel, String like) {
        return NEWS_HOST + "/report/like?" + common() + "&s_p=" + enc(s_p) + "&s=" + enc(s) + "&c=" + enc(channel)
                + "&like=" + enc(like);
    }

    /** Whether the page's host is on the list of indecent sites. */
    public static boolean IsBawdryUrl(String url) {
        String host = UrlUtils.getHost(url);
        return !TextUtils.isEmpty(host) && WebsiteTrie.Get().search(host);
    }
}
