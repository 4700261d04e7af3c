package com.qihoo.haosou.common.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelOpenAppFilter extends AbsOpenAppFilter {

    private static final String HOST_PATTERN = "detail|search|shelf|home|reader";
    private static final String patternStr = "^qnovel://(" + HOST_PATTERN + ")(\\/(.*))?";
    private Pattern pattern = Pattern.compile(patternStr);

    private static final String DETAIL = "detail";
    private static final String SEARCH = "search";
    private static final String SHELF = "shelf";
    private static final String HOME = "home";
    private static final String READER = "reader";

    private static final String DETAIL_ACTIVITY = "cn.qihoo.reader.activity.NovelDetailActivity";
    private static final String SEARCH_ACTIVITY = "cn.qihoo.reader.activity.NovelListActivity";
    private static final String SHELF_ACTIVITY = "cn.qihoo.reader.activity.ShelfActivity";
    private static final String HOME_ACTIVITY = "cn.qihoo.reader.activity.NovelMainActivity";
    private static final String READER_ACTIVITY = "cn.qihoo.reader.activity.ReaderActivity";

    @Override
    public boolean isCanIntercept() {
        // Ignores the stored base-class flag: the answer depends only on the API level being 14 or
        // higher. LocalAppUtil uses this to add the reader package to its list.
        return Build.VERSION.SDK_INT >= 14;
    }

    @Override
    public boolean intercept(Context context, String url, HashMap<String, String> params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches() && matcher.groupCount() >= 2) {
            String host = matcher.group(1);
            if (!TextUtils.isEmpty(host)) {
                // Returns true only when the known host's activity was started.
                return openAppInPlugin(context,url, host, params);
            }
        }
        return false;
    }

    private boolean openAppInPlugin(Context context, String url, String host, HashMap<String, String> params) {
        String clsName = null;
        // The pattern limits the host to these five names, so every host that reaches here from
        // intercept finds a class.
        if (DETAIL.equals(host)) {
            clsName = DETAIL_ACTIVITY;
        } else if (SEARCH.equals(host)) {
            clsName = SEARCH_ACTIVITY;
        } else if (SHELF.equals(host)) {
            clsName = SHELF_ACTIVITY;
        } else if (HOME.equals(host)) {
            clsName = HOME_ACTIVITY;
        } else if (READER.equals(host)) {
            clsName = READER_ACTIVITY;
        }
        if (TextUtils.isEmpty(clsName)) {
            return false;
        }
        return open(context,url, clsName, params);
    }

    public boolean open(Context context, String url, String clsName, HashMap<String, String> params) {
        // The class name is used as the intent action, not as an explicit component, so an
        // installed activity must declare that action to be found.
        Intent intent = new Intent(clsName);
        if (params != null) {
            try {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        // The full original URL, including any path, is passed as the intent data.
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // No activity answers the action when the reader is not installed.
            LogUtils.e(e);
            return false;
        }
    }
}
