/*
 * Receives Umeng push messages as JSON in the intent's body extra and parses them into a UMessage.
 * Custom messages are reported as text through QPushUtils.sendMessage. Notification messages are
 * copied into a PushMessageModel, shown in the notification bar by NotificationUtil, then reported
 * the same way. Any other display type is only logged.
 */
package com.qihoo.msearch.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengPushIntentService extends UmengMessageService {

    private static final String TAG = UmengPushIntentService.class.getName();

    //每一条应用内消息接收方法
    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            //取得消息体
            String message = intent.getStringExtra("body");
            // A missing body or invalid JSON throws here. The catch at the end then drops the
            // message with no log and no notification.
            UMessage msg = new UMessage(new JSONObject(message));
            Log.d(TAG, "message=" + message);    //消息体
            Log.d(TAG, "custom=" + msg.custom);    //自定义消息的内容
            Log.d(TAG, "title=" + msg.title);    //通知标题
            Log.d(TAG, "text=" + msg.text);        //通知内容

            // TextUtils.equals accepts null, so a message with no display_type matches neither
            // branch.
            if (TextUtils.equals(msg.display_type, "custom")) {
                LogUtils.d(TAG, "DISPLAY_TYPE_CUSTOM");
                QPushUtils.sendMessage(context, "", "Umeng：msg_id:" + msg.msg_id + "\n" +
                        "message=" + message + "\n" +
                        "custom:" + msg.custom);
            } else if (TextUtils.equals(msg.display_type, "notification")) {
                 /*
                 把友盟的UMessage对应到自己框架的PushMessageModel
                  */
                PushMessageModel model = new PushMessageModel();
                // Only title, text and id are copied from the UMessage. Source, pass-through flag
                // and message type are the same fixed values for every notification.
                model.title = msg.title;
                model.description = msg.text;
                model.messageId = String.valueOf(msg.msg_id);
                model.messageSource = "qihoo";
                model.passThrough = 0;
                model.messageType = "key_notification_arrived";

                //通知栏展示
                NotificationUtil.showNotification(context, model);
                //消息展示到UI
                QPushUtils.sendMessage(context, "", "Umeng：msg_id:" + msg.msg_id + "\n" +
                        "message=" + message + "\n" + "title=" + msg.title + "\n" + "text=" + msg.text);
            }
        } catch (Exception e) {
        }
    }
}
