/*
 * Two sendMessage overloads report push events. One formats a PushMessageModel into a comma-joined
 * line and writes it through IOUtils, with debug output governed by the APP_DEBUG flag that
 * DisclaimerActivity stores in the QSRSelf preferences. The other builds an update-UI intent from
 * a tag and a text.
 */
package com.qihoo.msearch.push;

import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.msearch.base.utils.IOUtils;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;

public class QPushUtils {
    public static final String MSG_ARRIVED = "msg_arrived";
    public static final String MSG_CLICKED = "msg_clicked";

    public static void sendMessage(Context context, String tag, PushMessageModel model) {
        if (null == context || null == model) {
            return;
        }

        try {
            // The fields are joined in the order messageId, title, description, jumpData; a null
            // field appears as "null".
            String showText = model.messageId + "," +
                    model.title + ","
                    + model.description +
                    "," + model.jumpData;

            boolean debug = false;
            SharedPreferenceUtils preferenceUtils = new SharedPreferenceUtils(context, "QSRSelf");
            if (preferenceUtils != null) {
                debug = preferenceUtils.getBoolean("APP_DEBUG", false);
            }

            IOUtils.setDebug(debug);
            // Debug is set before init and log, so each call reapplies the stored flag. Any
            // exception is printed and swallowed.
            IOUtils.init(context);
            IOUtils.log(tag, showText);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void sendMessage(Context context, String tag, String message) {
        if (null == context) {
            return;
        }

        try {
            Intent intent = new Intent();
            // The action is the package name plus ".action.updateUI". The extra joins tag and
            // message with no separator, so "Getui：" and "cid:x" give "Getui：cid:x".
            intent.setAction(context.getPackageName() + ".action.updateUI");
            intent.putExtra("key_message", tag + message);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
