package com.qihoo.pushsdk.safe;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.message.MessagePacket;

/**
 * Filters what reaches the app: a push server message must be a message of a known kind
 * (notification or pass-through), and a phone maker's notification click must carry a message id
 * and something to show or open.
 */
public class PushMessageVerify {
    public static boolean qpushMessageVerify(String msgContent) {
        return !TextUtils.isEmpty(msgContent) && !"unknown".equals(MessagePacket.getMsgType(msgContent));
    }

    public static boolean oppoMessageVerify(PushMessageModel pm) {
        return pm != null && !TextUtils.isEmpty(pm.messageId)
                && (!TextUtils.isEmpty(pm.title) || !TextUtils.isEmpty(pm.jumpData) || !TextUtils.isEmpty(pm.jumpTo));
    }

    /** Phone makers' channels pass the jump data URL-encoded; this decodes it. */
    public static String getManufacturerStringResult(String value) {
        return TextUtils.isEmpty(value) ? value : Uri.decode(value);
    }
}
