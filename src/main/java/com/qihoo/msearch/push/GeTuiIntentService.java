/*
 * Receives GeTui push SDK callbacks and turns each one into a status line for
 * QPushUtils.sendMessage, prefixed with the GeTui tag. Transmitted payloads, client ids and
 * online-state changes are forwarded as text. Command results for alias binding and unbinding are
 * routed by action code to two helpers, which map the result code to a localized string resource.
 * The process-id, notification-arrival and notification-click callbacks are left empty.
 */
package com.qihoo.msearch.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.qihoo.msearch.map.R;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // A null message is ignored. Only the payload is forwarded, and a null payload sends
        // nothing.
        if (null != msg) {
            String appid = msg.getAppid();
            String taskid = msg.getTaskId();
            String messageid = msg.getMessageId();
            byte[] payload = msg.getPayload();
            String pkg = msg.getPkgName();
            String cid = msg.getClientId();

            if (payload != null) {
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String data = new String(payload);
                QPushUtils.sendMessage(this, "Getui：", data);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The text is "cid:" followed by the id; a null id becomes the text "null" through string
        // concatenation.
        QPushUtils.sendMessage(this, "Getui：", "cid:" + clientid);
        Log.d("GTIntentService", "clientid -> " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        // The boolean is written as the word online or offline after the callback name.
        QPushUtils.sendMessage(this, "Getui：", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        if (null != cmdMessage) {
            int action = cmdMessage.getAction();

            // Action 10010 is cast to BindAliasCmdMessage and 10011 to UnBindAliasCmdMessage. The
            // SDK must deliver those subclasses for these codes, or a ClassCastException is
            // thrown. Any other action is ignored.
            if (action == 10010) {      //别名回调结果
                bindAliasResult((BindAliasCmdMessage) cmdMessage);
            } else if (action == 10011) {     //解绑回调结果
                unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * Maps the bind result code to a string resource and forwards its text. The text starts as the
     * unknown-exception string, so any code outside the listed cases keeps that message.
     */
    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        if (bindAliasCmdMessage != null) {
            String sn = bindAliasCmdMessage.getSn();
            String code = bindAliasCmdMessage.getCode();

            int text = R.string.bind_alias_unknown_exception;
            // The code must be a decimal integer string. A null or non-numeric code makes
            // Integer.valueOf throw NumberFormatException out of the callback. For example, code
            // "0" selects the success string.
            switch (Integer.valueOf(code)) {
                case 0:
                    text = R.string.bind_alias_success;
                    break;
                case 30001:
                    text = R.string.bind_alias_error_frequency;
                    break;
                case 30002:
                    text = R.string.bind_alias_error_param_error;
                    break;
                case 30003:
                    text = R.string.bind_alias_error_request_filter;
                    break;
                case 30004:
                    text = R.string.bind_alias_unknown_exception;
                    break;
                case 30005:
                    text = R.string.bind_alias_error_cid_lost;
                    break;
                case 30006:
                    text = R.string.bind_alias_error_connect_lost;
                    break;
                case 30007:
                    text = R.string.bind_alias_error_alias_invalid;
                    break;
                case 30008:
                    text = R.string.bind_alias_error_sn_invalid;
                    break;
            }
            QPushUtils.sendMessage(this, "Getui：", getResources().getString(text));
        }
    }

    /**
     * Does the same as bindAliasResult but uses the unbind strings. It has no null check and
     * relies on onReceiveCommandResult rejecting a null message before the cast.
     */
    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        // The same parse rule applies as on the bind path: a non-numeric code throws here, before
        // any message is sent.
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30004:
                text = R.string.unbind_alias_unknown_exception;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
        }

        QPushUtils.sendMessage(this, "Getui：", getResources().getString(text));
    }
}
