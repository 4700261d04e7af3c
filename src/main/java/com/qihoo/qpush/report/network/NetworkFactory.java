package com.qihoo.qpush.report.network;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.GlobalConfig;

import java.net.HttpURLConnection;

/** Makes the Uploader of a protocol id: each POSTs the form body to the report server (GlobalConfig.reportUrl). */
final class NetworkFactory {
    static Uploader create(final int id) {
        return new Uploader() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public UploadResult upload(Context context, String postData) {
                HttpURLConnection connection = null;
                try {
                    connection = CommonUtil.makeConnection(GlobalConfig.reportUrl, "POST", postData, "utf-8");
                    int code = connection.getResponseCode();
                    return new UploadResult(code == HttpURLConnection.HTTP_OK, "HTTP " + code);
                } catch (Throwable e) {
                    return new UploadResult(false, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
    }
}
