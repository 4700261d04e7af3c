/*
 * Holds process-wide push SDK settings in static fields and exposes them through static setters
 * and getters, so these values last only as long as the process. Other settings are not kept here
 * but handed straight to SharePreferenceUtils, LogUtils, ClientState or KeepAliveManager, so they
 * are stored or applied by those classes. Several getters fall back between a value set in code
 * and the meta-data read through AndroidUtils.getMetaData, and the order differs from getter to
 * getter. Report-server URLs are checked with NetUtils.validateUrl before any of them is stored,
 * and the report channel accepts only 0 to 2.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.pushsdk.config.ClientState;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.io.File;

public class PushClientConfig {

    private static final String TAG = PushClientConfig.class.getSimpleName();
    /**
     * Returned by the no-argument getApiSecret and replaced by the instance method setApiSecret;
     * the getApiSecret(Context) overload never reads it.
     */
    private static String API_KEY = "aa123456";
    private static String mUserDefinedLayoutName = "";
    private static final String version = "2.2.23";
    /**
     * Also the fallback for getAppKey when the APP_KEY meta-data is empty; null until setProductId
     * is called.
     */
    private static String mProductId;
    /**
     * When non-empty, getDeviceId returns it instead of asking AndroidUtils.getDeviceM2.
     */
    private static String mUserId;
    private static String alphaIconName;
    /**
     * Stays 0 until setMaxNotificationNumber is called; this class applies no range check to the
     * value.
     */
    private static int mMaxNotificationNumber = 0;
    private static boolean isTestServer = false;
    private static boolean useSigStrToKeepAlive = false;
    /**
     * Value set in code; while it is null or empty, getAppSecret reads the APP_SECRET meta-data
     * instead.
     */
    private static String APP_SECRET;
    private static String MIUI_APP_ID;
    private static String MIUI_APP_KEY;
    private static String OPPO_APP_KEY;
    private static String OPPO_APP_SECRET;
    private static String MEIZU_APP_ID;
    private static String MEIZU_APP_KEY;
    /**
     * The three report URLs are null until one of the setQdasReportServer overloads stores them;
     * the two-argument overload leaves the encryption URL as it was.
     */
    private static String sQdasReportServerUrl;
    private static String sQdasReportConfigServerUrl;
    private static String sQdasReportEncryptionServerUrl;
    /**
     * One of the QDasReportChannel codes; it starts at INTERNEL (0), and only
     * setQdasReportServer(int) changes it.
     */
    private static int sQdasReportChannel = QDasReportChannel.INTERNEL;

    public static void setUseSigStrToKeepAlive(boolean useSigStrToKeepAlive) {
        PushClientConfig.useSigStrToKeepAlive = useSigStrToKeepAlive;
    }

    public static boolean isUseSigStrToKeepAlive() {
        return useSigStrToKeepAlive;
    }

    public static void setTestServer(boolean setTestServer) {
        isTestServer = setTestServer;
    }

    public static boolean isIsTestServer() {
        return isTestServer;
    }

    public static void setUserDefinedLayoutName(String userDefinedLayoutName) {
        mUserDefinedLayoutName = userDefinedLayoutName;
    }

    public static String getUserDefinedLayoutName() {
        return mUserDefinedLayoutName;
    }

    public static String getSDKVersion() {
        return version;
    }

    /**
     * A user id set through setUserId wins; with no user id, or an empty one, the id comes from
     * AndroidUtils.getDeviceM2(context) and is not cached, so each such call asks again.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getUserId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AndroidUtils.getDeviceM2(context);
        }
        return deviceId;
    }

    /**
     * Meta-data wins here: APP_KEY is read from the application context first, and getProductId is
     * used only when that is empty, the reverse of the order in getAppSecret.
     */
    public static final String getAppKey(Context context) {
        String appKey = AndroidUtils.getMetaData(context.getApplicationContext(), "APP_KEY");
        if (TextUtils.isEmpty(appKey)) {
            appKey = PushClientConfig.getProductId();
        }
        return appKey;
    }

    /**
     * The value from setAppSecret wins; the APP_SECRET meta-data is read only when none, or an
     * empty one, was set, and it is not stored back into APP_SECRET.
     */
    public static final String getAppSecret(Context context) {
        if (TextUtils.isEmpty(APP_SECRET)) {
            return AndroidUtils.getMetaData(context.getApplicationContext(), "APP_SECRET");
        }
        return APP_SECRET;
    }

    public static void setAppSecret(String app_secret) {
        APP_SECRET = app_secret;
    }

    public static String getMiuiAppId() {
        return MIUI_APP_ID;
    }

    public static void setMiuiAppId(String miuiAppId) {
        MIUI_APP_ID = miuiAppId;
    }

    public static String getMiuiAppKey() {
        return MIUI_APP_KEY;
    }

    public static void setMiuiAppKey(String miuiAppKey) {
        MIUI_APP_KEY = miuiAppKey;
    }

    public static String getOppoAppKey() {
        return OPPO_APP_KEY;
    }

    public static void setOppoAppKey(String oppoAppKey) {
        OPPO_APP_KEY = oppoAppKey;
    }

    public static String getOppoAppSecret() {
        return OPPO_APP_SECRET;
    }

    public static void setOppoAppSecret(String oppoAppSecret) {
        OPPO_APP_SECRET = oppoAppSecret;
    }

    public static String getMeizuAppId() {
        return MEIZU_APP_ID;
    }

    public static void setMeizuAppId(String meizuAppId) {
        MEIZU_APP_ID = meizuAppId;
    }

    public static String getMeizuAppKey() {
        return MEIZU_APP_KEY;
    }

    public static void setMeizuAppKey(String meizuAppKey) {
        MEIZU_APP_KEY = meizuAppKey;
    }

    public static void setLogcatLog(boolean logcat) {
        LogUtils.setLogcatLog(logcat);
    }

    /**
     * Initialises file logging with the context held by AppContext before switching it on or off,
     * so it depends on AppContext already holding a context, which PushService.onCreate sets.
     */
    public static void setFileLog(boolean file) {
        Log.d(TAG, "setFileLog:" + file);
        LogUtils.initFileLog(AppContext.getContext());
        LogUtils.setFileLog(file);
    }

    public static boolean isSupportNewQs() {
        return true;
    }

    public static void setFileLogPath(File file) {
        LogUtils.setFileLogPath(file);
    }

    /**
     * Sets the current, minimum and maximum heartbeat timeouts in ClientState to the same value,
     * so all three bounds equal timeOut.
     */
    public static void setHeartBeatTimeOut(long timeOut) {
        ClientState.getInstance().setHeartBeatTimeOut(timeOut);
        ClientState.getInstance().setHeartBeatMinTimeOut(timeOut);
        ClientState.getInstance().setHeartBeatMaxTimeOut(timeOut);
    }

    /**
     * The keep-alive flags are read only when PushService.startKeepAlive runs, from onCreate or
     * restartPush, so they must be set before then; this one goes to
     * KeepAliveManager.jobKeepAliveEnabled, which startKeepAlive does not read.
     */
    public static void setBootKeepLive(boolean bootKeepLive) {
        KeepAliveManager.jobKeepAliveEnabled = bootKeepLive;
    }

    /**
     * Stored in accountKeepAliveEnabled, which PushService.startKeepAlive passes to
     * enableJobServiceKeepAlive.
     */
    public static void setJobKeepLive(boolean jobKeepLive) {
        KeepAliveManager.accountKeepAliveEnabled = jobKeepLive;
    }

    /**
     * Stored in explicitWakeEnabled, which PushService.startKeepAlive passes to
     * enableAccountSyncKeepAlive, but only below API 26.
     */
    public static void setAccountKeepLive(boolean accountKeepLive) {
        KeepAliveManager.explicitWakeEnabled = accountKeepLive;
    }

    public static void setMaxNotificationNumber(int num) {
        mMaxNotificationNumber = num;
    }

    public static int getMaxNotificationNumber() {
        return mMaxNotificationNumber;
    }

    /**
     * When true, PushLocalService skips its own parsing and forwards each verified message whole
     * as a pass-through message; the value persists through SharePreferenceUtils.
     */
    public static void setCloseSdkParseMessage(Context applicationContext, boolean bClose) {
        SharePreferenceUtils.getInstance(applicationContext).setCloseSdkParseMessage(bClose);
    }

    public static boolean getCloseSdkParseMessage(Context applicationContext) {
        return SharePreferenceUtils.getInstance(applicationContext).getCloseSdkParseMessage();
    }

    public static void setSupportOpenApi(Context applicationContext, boolean bSuppport) {
        SharePreferenceUtils.getInstance(applicationContext).setSupportOpenApi(bSuppport);
    }

    public static boolean isSupportOpenApi(Context applicationContext) {
        return SharePreferenceUtils.getInstance(applicationContext).getSupportOpenApi();
    }


    /**
     * Read by PushService in onCreate, onStartCommand, onDestroy and the client callbacks to
     * choose between MultiplexingManager and the local keep-alive setup.
     */
    public static void setSupportMultiplex(Context applicationContext, boolean bSuppport) {
        SharePreferenceUtils.getInstance(applicationContext).setSupportMultiplex(bSuppport);
    }

    public static boolean isSupportMultiplex(Context applicationContext) {
        return SharePreferenceUtils.getInstance(applicationContext).getSupportMultiplex();
    }

    /**
     * An instance method, so a PushClientConfig object is needed to call it, yet it replaces the
     * static value that every caller of getApiSecret() sees.
     */
    public void setApiSecret(String key) {
        API_KEY = key;
    }

    /**
     * Reads the API_SECRET meta-data from the given context and ignores anything set through
     * setApiSecret; the no-argument overload does the opposite.
     */
    public static String getApiSecret(Context context) {
        return AndroidUtils.getMetaData(context, "API_SECRET");
    }

    public static String getApiSecret() {
        return API_KEY;
    }

    public static String getProductId() {
        return mProductId;
    }

    public static void setProductId(String id) {
        mProductId = id;
    }

    public static String getUserId() {
        return mUserId;
    }

    public static void setUserId(String id) {
        mUserId = id;
    }

    public static String getAlphaIconName() {
        return alphaIconName;
    }

    public static void setAlphaIconName(String name) {
        alphaIconName = name;
    }

    /**
     * Persisted flag checked by PushService.startPush and checkPushAlive; while it is false, those
     * two methods start nothing.
     */
    public static void setEnableNetwork(Context applicationContext, boolean enableNetwork) {
        SharePreferenceUtils.getInstance(applicationContext).setEnableNetwork(enableNetwork);
    }

    public static boolean isNetworkEnable(Context applicationContext) {
        return SharePreferenceUtils.getInstance(applicationContext).getEnableNetwork();
    }

    /**
     * 设置qdas上报服务器
     *
     * @param reportServerUrl qdas上报推送数据服务器
     * @param configServerUrl qdas上报推送配置数据服务器
     **/
    public static void setQdasReportServer(String reportServerUrl, String configServerUrl) {
        // Both URLs are validated before either one is stored, so a bad address throws and leaves
        // the earlier pair unchanged.
        if (!NetUtils.validateUrl(reportServerUrl) || !NetUtils.validateUrl(configServerUrl)) {
            throw new IllegalArgumentException("qdas report address is not valid");
        }

        sQdasReportServerUrl = reportServerUrl;
        sQdasReportConfigServerUrl = configServerUrl;
    }

    /**
     * 设置qdas上报服务器
     *
     * @param reportServerUrl     qdas上报推送数据服务器
     * @param encryptionServerUrl qdas上报推送数据加密服务器
     * @param configServerUrl     qdas上报推送配置数据服务器
     **/
    public static void setQdasReportServer(String reportServerUrl, String encryptionServerUrl, String configServerUrl) {
        // All three URLs must pass before any field changes; a single invalid one throws
        // IllegalArgumentException and keeps all the old values.
        if (!NetUtils.validateUrl(reportServerUrl) || !NetUtils.validateUrl(encryptionServerUrl)
                || !NetUtils.validateUrl(configServerUrl)) {
            throw new IllegalArgumentException("qdas report address is not valid");
        }

        sQdasReportServerUrl = reportServerUrl;
        sQdasReportEncryptionServerUrl = encryptionServerUrl;
        sQdasReportConfigServerUrl = configServerUrl;
    }

    public static String getQdasReportServerUrl() {
        return sQdasReportServerUrl;
    }

    public static String getQdasReportConfigServerUrl() {
        return sQdasReportConfigServerUrl;
    }

    public static String getQdasReportEncryptionServerUrl() {
        return sQdasReportEncryptionServerUrl;
    }

    /**
     * 设置qdas上报渠道
     * 0:内网 1:非gdpr上报 2:gdpr上报
     *
     * @param mask 上报渠道，超出范围时忽略
     */
    public static void setQdasReportServer(int mask) {
        // Example: 1 selects OVERSEA_NON_GDPR, while 3 or -1 is dropped without an error and the
        // channel keeps its previous value.
        if (mask >= 0 && mask <= 2) {
            sQdasReportChannel = mask;
        }
    }

    public static int getQdasReportChannel() {
        return sQdasReportChannel;
    }

    /**
     * Channel codes accepted by setQdasReportServer(int); they are compile-time constants, so they
     * can be read without an outer instance.
     */
    public class QDasReportChannel {
        public static final int INTERNEL = 0;
        public static final int OVERSEA_NON_GDPR = 1;
        public static final int OVERSEA_GDPR = 2;
    }
}
