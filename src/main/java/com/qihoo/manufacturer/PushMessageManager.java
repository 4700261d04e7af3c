package com.qihoo.manufacturer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/**
 * Hands push events to the app's PushIntentService (registered by class name, kept across starts)
 * and commands (set_alias, unset_alias, manufacturer_token) to the push client in PushService.
 */
public class PushMessageManager {
    static final String EXTRA_PUSH_MESSAGE = "key_push_message";
    private static final PushMessageManager instance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return instance;
    }

    public <T extends PushIntentService> void registerPushIntentService(Context context, Class<T> service) {
        SharePreferenceUtils.getInstance(context).setPushIntentServiceClassName(service.getName());
    }

    @SuppressWarnings("unchecked")
    public Class<? extends PushIntentService> getPushIntentServiceClazz(Context context) {
        String name = SharePreferenceUtils.getInstance(context).getPushIntentServiceClassName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return (Class<? extends PushIntentService>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** @return false when no PushIntentService is registered */
    public boolean sendMessage(Context context, PushMessageModel model) {
        Class<? extends PushIntentService> service = getPushIntentServiceClazz(context);
        if (service == null || model == null) {
            return false;
        }
        Intent intent = new Intent(context, service);
        intent.putExtra(EXTRA_PUSH_MESSAGE, model);
        context.startService(intent);
        return true;
    }

    public void sendCommand(Context context, String command, String content) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("action_command");
        intent.putExtra("action_command", command);
        intent.putExtra("action_command_content", content);
        context.startService(intent);
    }
}
