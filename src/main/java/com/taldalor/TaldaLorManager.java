/*
 * Adapts the mcssdk PushManager to the AbstractPushManager interface used by the push layer. The
 * constructor resolves the app key and secret, first from PushClientConfig and then from manifest
 * metadata, and creates a notification channel. register() passes those credentials to
 * PushManager, with this object as the PushCallback. When onRegister reports success with a token,
 * the token and SDK version code are stored in SharePreferenceUtils. The token is also sent as a
 * manufacturer_token command and delivered as a key_on_token message. Most other callbacks and
 * control methods are empty.
 */
package com.taldalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.util.List;

/**
 * OPPO推送Manager类
 */

public class TaldaLorManager implements PushCallback, AbstractPushManager {
    public static final String TAG = TaldaLorManager.class.getSimpleName();
    
    // OPPO手机及Brand
    private static final String OPPO = "OPPO".toLowerCase();
    /**
     * Read once when the class loads and compared case-insensitively by isOPPODevice().
     */
    private static final String BRAND = android.os.Build.BRAND;
    
    /**
     * Stays null when the constructor received a null context, which makes onRegister ignore every
     * result.
     */
    private Context context;
    /**
     * Empty until resolved in the constructor; register() does nothing while either credential is
     * empty.
     */
    private String taldaLorAppKey = "";
    private String taldaLorAppSecret = "";
    
    /**
     * 初始化配置
     *
     * @param context 上下文
     */
    public TaldaLorManager(Context context) {
        if (context == null) {
            return;
        }
        
        // 全局上下文
        this.context = context;
        try {
            // 初始化OPush的Key及Secret
            taldaLorAppKey = PushClientConfig.getOppoAppKey();
            // Metadata is the fallback, and every "OPPO_" occurrence is stripped, e.g.
            // "OPPO_abc123" becomes "abc123". Any exception in this block leaves the later fields
            // at their empty defaults and skips channel creation.
            if (TextUtils.isEmpty(taldaLorAppKey)) {
                taldaLorAppKey = AndroidUtils.getMetaData(context, "TALDALOR_APPKEY");
                taldaLorAppKey = taldaLorAppKey.replace("OPPO_", "");
            }
            
            taldaLorAppSecret = PushClientConfig.getOppoAppSecret();
            if (TextUtils.isEmpty(taldaLorAppSecret)) {
                taldaLorAppSecret = AndroidUtils.getMetaData(context, "TALDALOR_APPSECRET");
                taldaLorAppSecret = taldaLorAppSecret.replace("OPPO_", "");
            }
            
            // 创建通道
            createChannel(context);
        } catch (Throwable e) {
        }
    }
    
    /**
     * 检查设备是否支持服务
     *
     * @param context 上下文
     * @return 支持情况
     */
    public static boolean checkOPPODevice(Context context) {
        // Only asks PushManager.isSupportPush on devices whose brand matches; other devices get
        // false without touching the SDK.
        return isOPPODevice() ? PushManager.isSupportPush(context) : false;
    }
    
    private void createChannel(Context context) {
        try {
            // Channels exist from API 26 onward, so the channel is created on that release and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses a fixed id "ID" and name "Channel" at default importance. Creating a
                // channel again with the same id updates the existing channel rather than adding a
                // second one.
                String id = "ID";
                String name = "Channel";
                NotificationManager mNotificationManager
                        = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(id, name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Returns the version code saved by onRegister, or 0 if reading preferences throws.
     */
    public static int getVersionCode(Context context) {
        try {
            return SharePreferenceUtils.getInstance(context).getOppoPushVersionCode();
        } catch (Throwable e) {
        }
        
        return 0;
    }
    
    /**
     * @return 是否是OPPO手机
     */
    public static boolean isOPPODevice() {
        return TextUtils.equals(OPPO, BRAND.toLowerCase());
    }
    
    /**
     * 获取设备Token
     */
    @Override
    public String getToken(Context context) {
        // Always null here; the token arrives through onRegister instead.
        return null;
    }
    
    /**
     * 获取Alias回调
     */
    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> aliases) {
    }
    
    /**
     * 通知栏状态回调
     */
    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
    }
    
    /**
     * Push状态回调
     */
    @Override
    public void onGetPushStatus(int responseCode, int status) {
    }
    
    /**
     * 获取Tags回调
     */
    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> tags) {
    }
    
    /**
     * 获取账户回调
     */
    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
    }
    
    /**
     * Token注册回调
     */
    @Override
    public void onRegister(int responseCode, String token) {
        // Response code 0 counts as success. A failed code, a null context or an empty token
        // leaves all stored state untouched.
        if (responseCode == 0 && context != null && !TextUtils.isEmpty(token)) {
            // The SDK version code is saved before the token is announced and cached, so it pairs
            // with the registration that produced this token.
            int taldaLorVersionCode = PushManager.getInstance().getPushVersionCode();
            SharePreferenceUtils.getInstance(context).setOppoPushVersionCode(taldaLorVersionCode);
            
            // 通知厂商Token更新
            PushMessageManager.getInstance().sendCommand(context,
                    "manufacturer_token", token);
            
            // 缓存Token
            SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(token);
            
            // 上报Token给应用
            PushMessageModel pm = new PushMessageModel();
            pm.messageSource = "oppo";
            pm.messageType = "key_on_token";
            pm.token = token;
            PushMessageManager.getInstance().sendMessage(context, pm);
        }
    }
    
    /**
     * Alias内容设置回调
     */
    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> aliases) {
    }
    
    /**
     * 设置Push推送时间回调
     */
    @Override
    public void onSetPushTime(int responseCode, String pushTime) {
    }
    
    /**
     * 设置Tags回调
     */
    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> tags) {
    }
    
    /**
     * 设置账户回调
     */
    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
    }
    
    /**
     * 取消注册回调
     */
    @Override
    public void onUnRegister(int responseCode) {
    }
    
    /**
     * 取消注册Alias回调
     */
    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> aliases) {
    }
    
    /**
     * 取消注册Tags回调
     */
    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> tags) {
    }
    
    /**
     * 取消注册账户回调
     */
    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
    }
    
    /**
     * 注册推送服务
     */
    @Override
    public void register(Context context) {
        // Registration is skipped when either credential is missing, so no onRegister callback
        // follows.
        if (!TextUtils.isEmpty(taldaLorAppKey) && !TextUtils.isEmpty(taldaLorAppSecret)) {
            PushManager.getInstance().register(context, taldaLorAppKey, taldaLorAppSecret, this);
        }
    }
    
    /**
     * 设置某段时间不打扰
     */
    @Override
    public void setSilentTime(Context context, int fromHour, int toHour) {
    }
    
    /**
     * 关闭推送服务
     */
    @Override
    public void turnOffPush(Context context) {
    }
    
    /**
     * 开启推送服务
     */
    @Override
    public void turnOnPush(Context context) {
    }
    
    /**
     * 取消注册服务
     */
    @Override
    public void unregister(Context context) {
        // Calls unRegister on the shared PushManager whatever context is passed and whether or not
        // register() ran.
        PushManager.getInstance().unRegister();
    }
    
}
