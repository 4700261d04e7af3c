package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.utils.NotificationUtil;

/**
 * The app's receiver of push events: PushMessageManager starts it with one event, which goes to
 * the callback of its kind. The notifications the SDK shows start it too (extra "key_message") when
 * clicked: the click is reported and its later action run (open the app, an activity, a web page).
 */
public abstract class PushIntentService extends Service {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onReceivePassThroughMessage(PushMessageModel model);

    public abstract void onNotificationMessageArrived(PushMessageModel model);

    public abstract void onNotificationMessageClicked(PushMessageModel model);

    public abstract void onToken(PushMessageModel model);

    public abstract void onSetAlias(PushMessageModel model);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Object event = intent.getSerializableExtra(PushMessageManager.EXTRA_PUSH_MESSAGE);
                Object clicked = intent.getSerializableExtra("key_message");
                if (event instanceof PushMessageModel) {
                    dispatch((PushMessageModel) event);
                } else if (clicked instanceof PushMessageModel) {
                    onClicked((PushMessageModel) clicked);
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void dispatch(PushMessageModel model) {
        String type = model.messageType == null ? "" : model.messageType;
        switch (type) {
            case "key_on_connected":
                onConnected();
                break;
            case "key_on_disconnected":
                onDisconnected();
                break;
            case "key_receive_through_message":
                onReceivePassThroughMessage(model);
                break;
            case "key_notification_arrived":
                onNotificationMessageArrived(model);
                break;
            case "key_notification_clicked":
                onNotificationMessageClicked(model);
                break;
            case "key_on_token":
                onToken(model);
                break;
            case "key_on_set_alias":
                onSetAlias(model);
                break;
            default:
                break;
        }
    }

    private void onClicked(PushMessageModel model) {
        model.messageType = "key_notification_clicked";
        onNotificationMessageClicked(model);
        switch (model.laterAction) {
            case 2:
                if (model.jumpTo != null && model.jumpTo.startsWith("intent:")) {
                    NotificationUtil.openAppActivityWithUri(getApplicationContext(), model);
                } else {
                    NotificationUtil.openAppActivity(getApplicationContext(), model);
                }
                break;
            case 3:
                NotificationUtil.openSystemWeb(getApplicationContext(), model);
                break;
            default:
                NotificationUtil.openApp(getApplicationContext(), model);
                break;
        }
    }
}
