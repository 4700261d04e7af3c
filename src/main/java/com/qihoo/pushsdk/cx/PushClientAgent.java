/*
 * Public entry point of the push SDK, used as a process-wide singleton. start checks that an app
 * key, a user id and, unless open API is supported, an app secret are present, then starts the
 * push service, registers the manufacturer push channel, initializes reporting and queries push
 * status. setAlias and unsetAlias pass commands to PushMessageManager, with a shared 5-second
 * limit. activeStatistics starts the daemon service with the current process name.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushManufactureManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.ThirdPartyManager;
import com.qihoo.pushsdk.keepalive.DaemonService;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.qdas.QDasManager;

public class PushClientAgent {
    /**
     * Manifest meta-data key read for the product id; start falls back to PushClientConfig when it
     * is missing.
     */
    public final static String APP_KEY = "APP_KEY";
    public final static String APP_SECRET = "APP_SECRET";
    private static final String TAG = PushClientAgent.class.getSimpleName();
    private static PushClientAgent instance;
    /**
     * Time of the last accepted alias command, shared by setAlias and unsetAlias.
     */
    private Long time = 0L;
    /**
     * Only stored and returned here; it starts as true.
     */
    private boolean needRestart = true;

    /**
     * Lazily creates the instance with double-checked locking on the class.
     */
    public static PushClientAgent getInstance() {
        if (instance == null) {
            synchronized (PushClientAgent.class) {
                if (instance == null) {
                    instance = new PushClientAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 注册透传服务
     */
    public <T extends PushIntentService> void registerPushIntentService(Context context, Class<T> pushIntentService) {
        PushMessageManager.getInstance().registerPushIntentService(context, pushIntentService);
    }

    public void start(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Context is Empty");
        }
        // The manifest value wins; the configured product id is only a fallback, and start throws
        // if both are empty.
        String productId = AndroidUtils.getMetaData(context, APP_KEY);
        if (TextUtils.isEmpty(productId)) {
            productId = PushClientConfig.getProductId();
        }
        String userId = PushClientConfig.getUserId();
        if (TextUtils.isEmpty(userId)) {
            // Without a configured user id, the id comes from AndroidUtils.getDeviceM2; start
            // throws if that is empty too.
            userId = AndroidUtils.getDeviceM2(context);
        }
        if (TextUtils.isEmpty(productId)) {
            throw new Exception("APP_KEY is Empty");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new Exception("userId is Empty");
        }

        // An app secret is required only when open API support is reported as unavailable.
        if (!PushClientConfig.isSupportOpenApi(context)) {
            if (TextUtils.isEmpty(PushClientConfig.getAppSecret(context))) {
                throw new Exception("APP_SECRET is Empty");
            }
        }

        // The push service starts before manufacturer registration and the status query, all using
        // the application context.
        PushService.startPush(context, productId, userId);

        PushManufactureManager.getInstance().getPushManufacturer(context.getApplicationContext());
        PushManufactureManager.getInstance().register(context.getApplicationContext());
        PushManufactureManager.getInstance().turnOnPush(context.getApplicationContext());
        // 打点统计
        QDasManager.init(context.getApplicationContext());

        ThirdPartyManager.getInstance().queryPushStatus(context.getApplicationContext());
    }

    /**
     * Stop PushClient Agent
     */
    public void stop(Context context) {
        PushService.stopPush(context.getApplicationContext());
    }

    public boolean getNeedRestart() {
        return needRestart;
    }

    public void setNeedRestart(boolean needRestart) {
        this.needRestart = needRestart;
    }

    /**
     * Returns false for a null context, an empty alias, or a call less than 5000 ms after the last
     * accepted alias command; for example, a setAlias at 3000 ms after an unsetAlias is rejected.
     */
    public boolean setAlias(Context context, String alias) {
        if (context == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        long nowInMillis = System.currentTimeMillis();
        if (nowInMillis - time >= 5000) {
            time = nowInMillis;
        } else {
            return false;
        }
        PushMessageManager.getInstance().sendCommand(context, "set_alias", alias);
        return true;
    }

    /**
     * Uses the same 5000 ms window as setAlias and sends an empty value.
     */
    public boolean unsetAlias(Context context) {
        if (context == null) {
            return false;
        }
        long nowInMillis = System.currentTimeMillis();
        if (nowInMillis - time >= 5000) {
            time = nowInMillis;
        } else {
            return false;
        }
        PushMessageManager.getInstance().sendCommand(context, "unset_alias", "");
        return true;
    }

    /**
     * 激活统计
     */
    public void activeStatistics(Context context) {
        // 统计激活情况
        if (context != null) {
            // An empty process name skips the start; any throwable from starting the service is
            // ignored.
            String processName = AndroidUtils.getCurrentProcessName();
            if (TextUtils.isEmpty(processName)) {
                return;
            }
            try {
                Intent intent = new Intent(context, DaemonService.class);
                intent.putExtra("process", processName);
                context.startService(intent);
            } catch (Throwable e) {

            }
        }
    }
}
