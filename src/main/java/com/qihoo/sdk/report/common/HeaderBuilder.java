package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the header that heads every upload: who sends (app key, version, channel, device ids),
 * from what device, and the tags the app set (tag, user id, extra tags, A/B test case). Fields set
 * with setHeaderField / putHeader are kept per app key and override the built ones.
 */
public final class HeaderBuilder {
    private static final Map<String, Map<String, Object>> fields = new HashMap<String, Map<String, Object>>();

    private static synchronized Map<String, Object> fieldsOf(String appKey) {
        String key = appKey == null ? "" : appKey;
        Map<String, Object> map = fields.get(key);
        if (map == null) {
            map = new HashMap<String, Object>();
            fields.put(key, map);
        }
        return map;
    }

    public static synchronized void putHeader(String appKey, String field, Object value) {
        if (value == null) {
            fieldsOf(appKey).remove(field);
        } else {
            fieldsOf(appKey).put(field, value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
    }

    public static void setHeaderField(Context context, String appKey, String field, String value) {
        putHeader(appKey, field, value);
    }

    public static void setExtraTag(Context context, String value, QHStatAgent.ExtraTagIndex index) {
        putHeader(CommonUtil.loadAppKey(context), index.name(), value);
    }

    /**
     * @param full also adds the installed-packages hash and the APK signature, which take longer
     */
    public static JSONObject buildHeader(Context context, String appKey, boolean full) {
        JSONObject header = new JSONObject();
        JsonUtil.safePut(header, "appkey", appKey);
        JsonUtil.safePut(header, "sdkver", QHStatAgent.sdkVersion);
        JsonUtil.safePut(header, "ver", GlobalConfig.getVersion());
        JsonUtil.safePut(header, "vc", CommonUtil.getVersionCode(context));
        JsonUtil.safePut(header, "ch", CommonUtil.getChannel(context));
        JsonUtil.safePut(header, "m2", CommonUtil.getDeviceUniqueId(context));
        JsonUtil.safePut(header, "did", GlobalConfig.getDeviceId(context));
        JsonUtil.safePut(header, "os", CommonUtil.getOsVersion());
        JsonUtil.safePut(header, "model", Build.MODEL);
        JsonUtil.safePut(header, "brand", Build.BRAND);
        JsonUtil.safePut(header, "ne", CommonUtil.getNetworkType2(context));
        JsonUtil.safePut(header, "tz", GlobalConfig.getTimeZoneOffset());
        JsonUtil.safePut(header, "ts", System.currentTimeMillis());
        String tag = ExtraTagStore.getString(context, "tag", "");
        if (!TextUtils.isEmpty(tag)) {
            JsonUtil.safePut(header, "tag", tag);
        }
        String uid = ExtraTagStore.getString(context, "uid", "");
        if (!TextUtils.isEmpty(uid)) {
            JsonUtil.safePut(header, "u", uid);
        }
        String[] extraTags = ExtraTagStore.getExtraTags(context);
        for (int i = 0; i < extraTags.length; i++) {
            if (extraTags[i] != null) {
                JsonUtil.safePut(header, "i" + (i + 1), extraTags[i]);
            }
        }
        if (full) {
            JsonUtil.safePut(header, "ph", CommonUtil.getInstalledPackagesHash(context));
            JsonUtil.safePut(header, "sig", CommonUtil.getSignatureMd5(context));
        }
        synchronized (HeaderBuilder.class) {
            for (Map.Entry<String, Object> e : fieldsOf(appKey).entrySet()) {
                JsonUtil.safePut(header, e.getKey(), e.getValue());
            }
        }
        return header;
    }
}
