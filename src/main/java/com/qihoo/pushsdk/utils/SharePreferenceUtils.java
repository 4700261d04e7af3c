/*
 * Typed storage for push SDK settings and timestamps, kept through SharePreferenceHelper. One
 * shared instance sets up the helper with the application context. Each public getter and setter
 * pair maps one field to a fixed key through private set and get overloads chosen by value type. A
 * missing string reads as empty and a missing timestamp as 0. Most booleans default to false; the
 * status and network flags default to true.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;

import com.qihoo.pushsdk.sphelper.SharePreferenceHelper;

public class SharePreferenceUtils {

    private static final String SHARED_PRE_KEY_APP_ID = "share_pre_key_appid";
    private static final String SHARED_PRE_MESSAGE_IDS = "share_pre_key_message_id";
    private static final String UNIQUE_DEVICE_ID = "unique_device_id";
    private static final String SHARE_PRE_KEY_ALIVE_LAST_TIME = "share_pre_key_alive_last_time";
    private static final String SHARE_PRE_KEY_UMENG_ALIVE_LAST_TIME = "share_pre_key_umeng_alive_last_time";
    private static final String SHARE_PRE_KEY_GETUI_ALIVE_LAST_TIME = "share_pre_key_getui_alive_last_time";
    private static final String SHARE_PRE_KEY_JIGUANG_ALIVE_LAST_TIME = "share_pre_key_jiguang_alive_last_time";
    private static final String SHARE_PRE_KEY_QUERY_GT_LAST_TIME = "share_pre_key_query_gt_last_time";
    private static final String MANUFACTURER_DEVICE_TOKEN = "manufacturer_device_token";
    private static final String MANUFACTURER_DEVICE_TOKEN_SEND_TIME = "manufacturer_device_token_send_time";
    private static final String SHARE_PRE_KEY_SUPPORT_OPEN_API = "share_pre_key_support_open_api";
    private static final String SHARE_PRE_KEY_SUPPORT_MULTIPLEX = "share_pre_key_support_multiplex";
    private static final String SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE = "share_pre_key_support_close_sdk_parse";
    private static final String SHARE_PRE_KEY_OPPO_PUSH_VERSION_CODE = "share_pre_key_oppo_push_version_code";
    private static final String SHARE_PRE_KEY_QUERY_UMENG_STATUS = "share_pre_key_query_umeng_status";
    private static final String SHARE_PRE_KEY_PUSH_INTENT_SERVICE_CLASS_NAME = "share_pre_key_push_intent_service_class_name";
    private static final String SHARE_PRE_KEY_ENABLE_NETWORK = "share_pre_key_enable_network";

    /**
     * Created by the first getInstance call. Only that call's Context is used; later calls ignore
     * theirs.
     */
    private static SharePreferenceUtils instance;

    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any failure from init is swallowed, so construction always completes.
     */
    private SharePreferenceUtils(Context context) {
        try {
            SharePreferenceHelper.init(context.getApplicationContext());
        } catch (Throwable throwable) {
        }
    }

    private void set(String key, String value) {
        SharePreferenceHelper.put(key, value);
    }

    /**
     * The overload is chosen by the static type of the value, so each key must always be written
     * and read with one type; passing 0L rather than 0 decides between long and int.
     */
    private void set(String key, long value) {
        SharePreferenceHelper.put(key, (Long) value);
    }

    private void set(String key, boolean value) {
        SharePreferenceHelper.put(key, (Boolean) value);
    }

    private void set(String key, int value) {
        SharePreferenceHelper.put(key, (Integer) value);
    }

    /**
     * All message ids are kept as one string, in whatever format the caller builds.
     */
    public void setMessagesId(String ids) {
        set(SHARED_PRE_MESSAGE_IDS, ids);
    }

    public String getMessagesId() {
        return get(SHARED_PRE_MESSAGE_IDS, "");
    }

    private String get(String key, String value) {
        return SharePreferenceHelper.getString(key, value);
    }

    private long get(String key, long value) {
        return SharePreferenceHelper.getLong(key, value);
    }

    private boolean get(String key, boolean value) {
        return SharePreferenceHelper.getBoolean(key, value);
    }

    private int get(String key, int value) {
        return SharePreferenceHelper.getInt(key, value);
    }

    public void setAppId(String appid) {
        set(SHARED_PRE_KEY_APP_ID, appid);
    }

    public String getAppId() {
        return get(SHARED_PRE_KEY_APP_ID, "");
    }

    public void setManufacturerDeviceToken(String deviceToken) {
        set(MANUFACTURER_DEVICE_TOKEN, deviceToken);
    }

    public String getManufacturerDeviceToken() {
        return get(MANUFACTURER_DEVICE_TOKEN, "");
    }

    /**
     * The token send time is stored as a string, unlike the long timestamps below.
     */
    public void setSendTokenLastTime(String time) {
        set(MANUFACTURER_DEVICE_TOKEN_SEND_TIME, time);
    }

    public String getSendTokenLastTime() {
        return get(MANUFACTURER_DEVICE_TOKEN_SEND_TIME, "");
    }

    public String getUniqueDeviceId() {
        return get(UNIQUE_DEVICE_ID, "");
    }

    public void setUniqueDeviceId(String deviceId) {
        set(UNIQUE_DEVICE_ID, deviceId);
    }

    /**
     * Last-time values for alive events and status queries; 0 comes back when none has been
     * stored.
     */
    public void setStartAliveEventTime(long time) {
        set(SHARE_PRE_KEY_ALIVE_LAST_TIME, time);
    }

    public long getStartAliveEventTime() {
        return get(SHARE_PRE_KEY_ALIVE_LAST_TIME, 0L);
    }

    public void setGetuiAliveEventTime(long time) {
        set(SHARE_PRE_KEY_GETUI_ALIVE_LAST_TIME, time);
    }

    public long getGetuiAliveEventTime() {
        return get(SHARE_PRE_KEY_GETUI_ALIVE_LAST_TIME, 0L);
    }

    public void setJiguangAliveEventTime(long time) {
        set(SHARE_PRE_KEY_JIGUANG_ALIVE_LAST_TIME, time);
    }

    public long getJiguangAliveEventTime() {
        return get(SHARE_PRE_KEY_JIGUANG_ALIVE_LAST_TIME, 0L);
    }

    public void setUmengAliveEventTime(long time) {
        set(SHARE_PRE_KEY_UMENG_ALIVE_LAST_TIME, time);
    }

    public long getUmengAliveEventTime() {
        return get(SHARE_PRE_KEY_UMENG_ALIVE_LAST_TIME, 0L);
    }

    public void setQueryGTStatusTime(long time) {
        set(SHARE_PRE_KEY_QUERY_GT_LAST_TIME, time);
    }

    public long getQueryGTStatusTime() {
        return get(SHARE_PRE_KEY_QUERY_GT_LAST_TIME, 0L);
    }

    public void setSupportOpenApi(boolean support) {
        set(SHARE_PRE_KEY_SUPPORT_OPEN_API, support);
    }

    public boolean getSupportOpenApi() {
        return get(SHARE_PRE_KEY_SUPPORT_OPEN_API, false);
    }

    public void setSupportMultiplex(boolean close) {
        set(SHARE_PRE_KEY_SUPPORT_MULTIPLEX, close);
    }

    public boolean getSupportMultiplex() {
        return get(SHARE_PRE_KEY_SUPPORT_MULTIPLEX, false);
    }

    public void setCloseSdkParseMessage(boolean close) {
        set(SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE, close);
    }

    public boolean getCloseSdkParseMessage() {
        return get(SHARE_PRE_KEY_SUPPORT_CLOSE_SDK_PARSE, false);
    }

    public void setUmengOpenStatus(boolean open) {
        set(SHARE_PRE_KEY_QUERY_UMENG_STATUS, open);
    }

    /**
     * Defaults to true, so a missing value counts as open.
     */
    public boolean getUmengOpenStatus() {
        return get(SHARE_PRE_KEY_QUERY_UMENG_STATUS, true);
    }

    public void setOppoPushVersionCode(int version) {
        set(SHARE_PRE_KEY_OPPO_PUSH_VERSION_CODE, version);
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public int getOppoPushVersionCode() {
        return get(SHARE_PRE_KEY_OPPO_PUSH_VERSION_CODE, 0);
    }

    public void setPushIntentServiceClassName(String name) {
        set(SHARE_PRE_KEY_PUSH_INTENT_SERVICE_CLASS_NAME, name);
    }

    public String getPushIntentServiceClassName() {
        return get(SHARE_PRE_KEY_PUSH_INTENT_SERVICE_CLASS_NAME, "");
    }

    public void setEnableNetwork(boolean enable) {
        set(SHARE_PRE_KEY_ENABLE_NETWORK, enable);
    }

    /**
     * Network use stays enabled until it is turned off with false.
     */
    public boolean getEnableNetwork() {
        return get(SHARE_PRE_KEY_ENABLE_NETWORK, true);
    }

}
