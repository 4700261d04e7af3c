package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.HeaderBuilder;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends one upload to the report server (GlobalConfig.reportUrl) as a POST whose body is the
 * JSON, gzip-compressed and Base64-encoded, under the app's header when it has none. The server
 * accepts it with HTTP 200.
 */
public final class NetworkSender {
    private static volatile Context appContext;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static boolean send(Context context, JSONObject data) {
        HttpURLConnection connection = null;
        try {
            if (!data.has("header")) {
                data.put("header", HeaderBuilder.buildHeader(context, CommonUtil.loadAppKey(context), false));
            }
            String body = CommonUtil.encodeString(data.toString());
            connection = CommonUtil.makeConnection(GlobalConfig.reportUrl, "POST", body, "utf-8");
            int code = connection.getResponseCode();
            CommonUtil.logDebug("NetworkSender", "send: " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Throwable e) {
            CommonUtil.logError("NetworkSender", "send", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
