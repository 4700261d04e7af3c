/*
 * Handles callbacks from the manufacturer push framework. Connection changes, token results and
 * alias results are logged and sent as plain text through QPushUtils.sendMessage. Pass-through and
 * notification messages are logged and handed over as whole PushMessageModel objects, tagged as
 * arrived or clicked. Each model callback dereferences its argument, so a null model throws.
 */
package com.qihoo.msearch.push;

import android.text.TextUtils;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.LogUtils;

public class QPushHandlerService extends PushIntentService {
    private static final String TAG = QPushHandlerService.class.getSimpleName();

    @Override
    public void onConnected() {
        QPushUtils.sendMessage(this, "", "onConnected");
        LogUtils.d(TAG, "QPushHandlerService onConnected");
    }

    @Override
    public void onDisconnected() {
        QPushUtils.sendMessage(this, "", "onDisconnected");
        LogUtils.d(TAG, "QPushHandlerService onDisconnected");
    }

    @Override
    public void onReceivePassThroughMessage(PushMessageModel model) {
        String message = "接收到透传消息，开发者可自定义格式\n"
                + "messageId:" + model.messageId + "\n"
                + "content:" + model.content + "\n"
                + "source:" + model.messageSource;
        LogUtils.d(TAG, message);
        // The model overload of sendMessage logs id, title, description and jump data under the
        // arrived tag. Pass-through messages and notification arrivals therefore share the same
        // tag.
        QPushUtils.sendMessage(this, QPushUtils.MSG_ARRIVED, model);
    }

    @Override
    @Deprecated
    public void onNotificationMessageArrived(PushMessageModel model) {
        String message = "接收到通知栏消息\n"
                + "messageId:" + model.messageId + "\n"
                + "title:" + model.title + "\n"
                + "description:" + model.description + "\n"
                + "source:" + model.messageSource + "\n"
                + "jumpData:" + model.jumpData;
        LogUtils.d(TAG, message);
        QPushUtils.sendMessage(this, QPushUtils.MSG_ARRIVED, model);
    }

    @Override
    public void onNotificationMessageClicked(PushMessageModel model) {
        String message = "接收到通知栏消息被点击\n"
                + "messageId:" + model.messageId + "\n"
                + "title:" + model.title + "\n"
                + "description:" + model.description + "\n"
                + "source:" + model.messageSource + "\n"
                + "jumpData:" + model.jumpData;
        LogUtils.d(TAG, message);
        QPushUtils.sendMessage(this, QPushUtils.MSG_CLICKED, model);
    }

    @Override
    public void onToken(PushMessageModel model) {
        // The text starts with the message source, and the registration line holding the token is
        // appended only when the token is non-empty. For example, source S with an empty token
        // sends just "S".
        String message = model.messageSource;
        if (!TextUtils.isEmpty(model.token)) {
            message = message + " \n "
                    + "注册成功的Token:" + model.token +"\n";

        }
        LogUtils.d(TAG, message);
        QPushUtils.sendMessage(this, "", message);
    }

    @Override
    public void onSetAlias(PushMessageModel model) {
        // Builds the source first, then "unset-alias" when the alias is empty or "set-alias" with
        // its value, then Success or Fail from aliasSuccess. For example, source S, alias A and a
        // failed result give "S  set-alias :A  Fail".
        String message = model.messageSource;
        if (TextUtils.isEmpty(model.alias)) {
            message = message + "  unset-alias ";
        } else {
            message = message + "  set-alias :" + model.alias;
        }

        if (model.aliasSuccess == true) {
            message = message + "  Success";
        } else {
            message = message + "  Fail";
        }

        LogUtils.d(TAG, message);
        QPushUtils.sendMessage(this, "", message);
    }
}
