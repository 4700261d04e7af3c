package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportServerAddress;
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

    /** Also takes the servers of the manifest meta-data DC_SERVER_URL, where given (QHConfig.setReportServer). */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String server = CommonUtil.getMetaData(appContext, "DC_SERVER_URL");
        if (server.length() > 0) {
            ReportServerAddress address = new ReportServerAddress();
            address.serverUrl = address.configServerUrl = address.abtestServerUrl = address.appActiveUrl = server;
            QHConfig.setReportServer(address);
        }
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
