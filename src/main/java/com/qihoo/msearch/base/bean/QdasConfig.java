/*
 * Loads statistics settings from the JSON asset named "stats" into a process-wide cached
 * QdasConfig. getInstance returns the cached instance when it is set. releaseQdasInstance clears
 * it, so the next call reads the asset again.
 */
package com.qihoo.msearch.base.bean;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.FileUtils;
import com.qihoo.msearch.base.utils.SecureUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QdasConfig {

    public static QdasConfig instance = null;

    public String appkey = "";
    public String version = "";
    public String channel = "";
    public String sign = "";
    public String debug = "";
    public String pn = "";
    public String channel_en = "";

    public static QdasConfig getInstance() {
        return getInstance(AppGlobal.getBaseApplication());
    }

    public static void releaseQdasInstance() {
        instance = null;
    }

    /**
     * Only a config whose JSON parsed is cached. When the asset is empty or invalid, a new
     * instance with empty fields is returned without caching, so every later call tries the asset
     * again.
     */
    public static QdasConfig getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        QdasConfig ins = new QdasConfig();
        String contents = FileUtils.getFromAssets(context, "stats");
        if (!TextUtils.isEmpty(contents)) {
            try {
                JSONObject object = new JSONObject(contents);
                ins.appkey = object.optString("appkey");
                ins.channel = object.optString("channel");
                ins.pn = object.optString("pn");
                ins.sign = object.optString("sign");
                ins.version = object.optString("version");
                ins.channel_en = object.optString("channel_en");
                ins.debug = object.optString("debug");
                // When debug equals "release", the configured sign becomes SecureUtils'
                // certificate fingerprint.
                if (TextUtils.equals(ins.debug, "release")) {
                    SecureUtils.certificateSHA1Fingerprint = ins.sign;
                }
                instance = ins;
                return instance;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ins;
    }
}
