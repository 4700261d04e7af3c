package com.qihoo.shenbian.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.LocationManager;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.activity.BrowerActivity;
import com.qihoo.shenbian.activity.OrderActivity;
import com.qihoo.shenbian.activity.SortActivity;
import com.qihoo.shenbian.properties.UrlConfig;

import java.net.URLEncoder;

/**
 * The router of the links that the screens post as BrowserEvents.LoadUrl: a web link opens in the in-app
 * browser; an app link "360map://com.qihoo.shenbian.<host>/?..." opens its screen: sort (the category grid),
 * usercenter (the order centre), browser and feedback (the browser on ?url=), poidetail (the place page of
 * ?pguid= or ?map_id=), and list, search, promotion and movie (the web list of the places of ?keyword=
 * around ?mso_x=&mso_y=, or else around the device's last fix, whose native screens this app does not
 * hold). Other hosts open nothing.
 */
public class StartActivityCommandCenter {
    public static final String SCHEME = "360map";
    public static final String HOST_PREFIX = "com.qihoo.shenbian.";
    private static final String CINEMA_KEYWORD = "电影院";

    private Context mContext;

    public StartActivityCommandCenter(Context context) {
        mContext = context;
        QEventBus.getEventBus().register(this);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        QEventBus.getEventBus().unregister(this);
    }

    public void onEventMainThread(BrowserEvents.LoadUrl event) {
        if (event == null || mContext == null) {
            return;
        }
        Intent intent = resolve(mContext, event);
        if (intent != null) {
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /** The screen that a link opens, or null when it names none. */
    public static Intent resolve(Context context, BrowserEvents.LoadUrl event) {
        String url = event.url == null ? "" : event.url.trim();
        boolean force = Boolean.TRUE.equals(event.forceUseMyTitle);
        boolean always = Boolean.TRUE.equals(event.alwaysUseMyTitle);
        if (URLUtil.isNetworkUrl(url)) {
            return browser(context, url, event.title, force, always);
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!SCHEME.equals(uri.getScheme()) || host == null || !host.startsWith(HOST_PREFIX)) {
            return null;
        }
        String route = host.substring(HOST_PREFIX.length());
        if ("sort".equals(route)) {
            return new Intent(context, SortActivity.class);
        } else if ("usercenter".equals(route)) {
            return new Intent(context, OrderActivity.class);
        } else if ("browser".equals(route) || "feedback".equals(route)) {
            String target = query(uri, "url");
            String title = TextUtils.isEmpty(query(uri, "title")) ? event.title : query(uri, "title");
            boolean feedback = "feedback".equals(route);
            return URLUtil.isNetworkUrl(target)
                    ? browser(context, target, title, force || feedback, always || feedback) : null;
        } else if ("poidetail".equals(route)) {
            String id = TextUtils.isEmpty(query(uri, "pguid")) ? query(uri, "map_id") : query(uri, "pguid");
            return TextUtils.isEmpty(id) ? null
                    : browser(context, String.format(UrlConfig.API_SHARE_POI, encode(id)), query(uri, "nm"), false, false);
        } else if ("list".equals(route) || "search".equals(route) || "promotion".equals(route) || "movie".equals(route)) {
            String keyword = "movie".equals(route) ? CINEMA_KEYWORD : query(uri, "keyword");
            if (TextUtils.isEmpty(keyword)) {
                return null;
            }
            String x = query(uri, "mso_x");
            String y = query(uri, "mso_y");
            String mp = TextUtils.isEmpty(x) || TextUtils.isEmpty(y) ? "" : x + "," + y;
            String city = TextUtils.isEmpty(query(uri, "cityname")) ? query(uri, "city") : query(uri, "cityname");
            QHLocation last = LocationManager.getLastLocationInfo();
            if (TextUtils.isEmpty(mp) && last != null) {
                mp = last.getLongitude() + "," + last.getLatitude();
                city = TextUtils.isEmpty(city) ? last.getCity() : city;
            }
            String listUrl = String.format(UrlConfig.API_ALL_SHOPS, encode(keyword), encode(mp), encode(city));
            return browser(context, listUrl, keyword, true, false);
        }
        return null;
    }

    private static Intent browser(Context context, String url, String title, boolean force, boolean always) {
        Intent intent = new Intent(context, BrowerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("forceUseMyTitle", force);
        intent.putExtra("alwaysUseMyTitle", always);
        return intent;
    }

    private static String query(Uri uri, String name) {
        try {
            String value = uri.getQueryParameter(name);
            return value == null ? "" : value;
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
