/*
 * Receives intents from PushService and turns each one into a PushMessageModel delivered through
 * PushMessageManager. The extras are tested in a fixed order (message, restart, bindSuccess,
 * connectCanceled, set_alias, unset_alias), and only the first key present is handled. A message
 * payload is dropped unless PushMessageVerify accepts it; it is then either passed on raw or
 * parsed by type, depending on the persisted close-parse setting. The service never binds and
 * returns START_STICKY for every intent.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLocalService extends Service {
    private static final String TAG = PushLocalService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("message")) {
                    // getLong yields 0 when message_id is missing, so such a message is sent on
                    // with the id "0".
                    Long msgId = bundle.getLong("message_id");
                    String msgContent = bundle.getString("message");
                    // Content that fails verification is dropped, and no model is sent for it.
                    if (PushMessageVerify.qpushMessageVerify(msgContent)) {
                        // With parsing closed, the whole verified JSON string goes to the app as a
                        // pass-through message, even a notification payload that would otherwise
                        // be shown.
                        if (PushClientConfig.getCloseSdkParseMessage(PushLocalService.this)) {
                            //发送透传消息
                            PushMessageModel messageModel = new PushMessageModel();
                            messageModel.messageId = String.valueOf(msgId);
                            messageModel.messageSource = "qihoo";
                            messageModel.passThrough = 1;
                            messageModel.content = msgContent;
                            messageModel.messageType = "key_receive_through_message";
                            PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                        } else {
                            // Only the types transmission and notification are handled; any other
                            // type, or null, falls through and nothing is sent.
                            String type = MessagePacket.getMsgType(msgContent);
                            if (TextUtils.equals(type, "transmission")) {
                                try {
                                    JSONObject json = new JSONObject(msgContent);
                                    // getJSONObject throws JSONException when the key is missing
                                    // or is not an object, so the catch below handles that case
                                    // rather than the null check; only the inner content string is
                                    // forwarded, and it is empty if absent.
                                    JSONObject tranjson = json.getJSONObject("transmission");
                                    if (tranjson != null) {
                                        String messageContent = tranjson.optString("content");
                                        //发送透传消息
                                        PushMessageModel messageModel = new PushMessageModel();
                                        messageModel.messageId = String.valueOf(msgId);
                                        messageModel.content = messageContent;
                                        messageModel.messageSource = "qihoo";
                                        messageModel.passThrough = 1;
                                        messageModel.messageType = "key_receive_through_message";
                                        PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (TextUtils.equals(type, "notification")) {
                                try {
                                    JSONObject json = new JSONObject(msgContent);
                                    if (json != null) {
                                        // optString gives the notification value as text and an
                                        // empty string when it is missing, so an absent key sends
                                        // nothing; parseNotification fills the model from that
                                        // text.
                                        String notificationContent = json.optString("notification");
                                        if (!TextUtils.isEmpty(notificationContent)) {
                                            PushMessageModel messageModel = new PushMessageModel();
                                            messageModel.parseNotification(notificationContent);
                                            messageModel.messageId = String.valueOf(msgId);
                                            messageModel.messageSource = "qihoo";
                                            messageModel.passThrough = 0;
                                            messageModel.messageType = "key_notification_arrived";

                                            // The order is fixed: the app is told that the
                                            // notification arrived, then it is displayed, then the
                                            // QDas event is recorded with the same model.
                                            PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                                            NotificationUtil.showNotification(getApplicationContext(), messageModel);
                                            QDasManager.notificationEnableEvent(getApplicationContext(), messageModel);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                } else if (bundle.containsKey("restart")) {
                    // Restart requests come from PushService when its client is missing or not
                    // working; they act only if PushClientAgent reports that a restart is needed,
                    // and start errors are only printed.
                    if (PushClientAgent.getInstance().getNeedRestart()) {
                        try {
                            PushClientAgent.getInstance().start(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (bundle.containsKey("bindSuccess")) {
                    PushMessageModel messageModel = new PushMessageModel();
                    messageModel.messageSource = "qihoo";
                    messageModel.messageType = "key_on_connected";
                    PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                } else if (bundle.containsKey("connectCanceled")) {
                    PushMessageModel messageModel = new PushMessageModel();
                    messageModel.messageSource = "qihoo";
                    messageModel.messageType = "key_on_disconnected";
                    PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                } else if (bundle.containsKey("set_alias")) {
                    PushMessageModel messageModel = new PushMessageModel();
                    messageModel.messageSource = "qihoo";
                    messageModel.messageType = "key_on_set_alias";
                    messageModel.alias = bundle.getString("set_alias");
                    messageModel.aliasSuccess = bundle.getBoolean("set_alias_success");
                    PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                } else if (bundle.containsKey("unset_alias")) {
                    PushMessageModel messageModel = new PushMessageModel();
                    messageModel.messageSource = "qihoo";
                    messageModel.messageType = "key_on_set_alias";
                    messageModel.alias = "";
                    messageModel.aliasSuccess = bundle.getBoolean("set_alias_success");
                    PushMessageManager.getInstance().sendMessage(PushLocalService.this, messageModel);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which can
        // deliver a null intent; the null check above ignores that.
        return START_STICKY;
    }
}
