/*
 * Shows push messages as toasts, taking them from two places. The first is the "key_message" extra
 * of the hosting activity's launch intent, read in showMessage. The second is a broadcast whose
 * action is this app's package name plus ".action.updateUI", received after registerBroadcast.
 * Both paths build the same six-line text and show it through ToastLogs against the stored
 * activity. Calls to registerBroadcast and unregisterBroadcast should be paired within the
 * activity's lifetime.
 */
package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.manufacturer.PushMessageModel;

/**
 * Shows received push messages as toasts.
 */
public class QSRSelfTest {
    /**
     * Serves both as the source of the launch intent and as the context used for registering
     * receivers and showing toasts.
     */
    Activity mContext;
    UpdateUIBroadcastReceiver broadcastReceiver;

    public QSRSelfTest(Activity context) {
        mContext = context;
    }

    public void  registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        // Prefixing the package name gives the action a form unique to this app, for example
        // "<package>.action.updateUI".
        filter.addAction(mContext.getPackageName()+".action.updateUI");
        broadcastReceiver = new UpdateUIBroadcastReceiver();
        // From Android 13 an export flag must be given when registering. RECEIVER_NOT_EXPORTED
        // limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(broadcastReceiver, filter);
        }
    }

    public void unregisterBroadcast(){
        // Calling this before registerBroadcast does nothing, because the receiver field is still
        // null.
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
    }

    public void showMessage() {
        try {
            Intent intent = mContext.getIntent();
            Object object = intent.getSerializableExtra("key_message");
            // instanceof is false for null and for other types, so a missing or foreign extra
            // shows nothing.
            if(object instanceof PushMessageModel){
                PushMessageModel message = (PushMessageModel) object;
                if(message != null){
                    // The toast has six lines: id, the fixed "key_notification_clicked" label,
                    // source, title, description and jump data.
                    String msg = message.messageId + "\n" +
                            "key_notification_clicked" + "\n" +
                            message.messageSource + "\n" +
                            message.title + "\n" + message.description + "\n" + message.jumpData;
                    ToastLogs.show(mContext, msg);
                }
            }
        }catch (Throwable t){
            // Any failure, such as a deserialization error on the extra, is printed and not
            // rethrown.
            t.printStackTrace();
        }
    }

    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the same check and format as showMessage, but reads the broadcast intent
            // rather than the activity's launch intent.
            Object object = intent.getSerializableExtra("key_message");
            if(object instanceof PushMessageModel){
                PushMessageModel message = (PushMessageModel) object;
                if(message != null){
                    String msg = message.messageId + "\n" +
                            "key_notification_clicked" + "\n" +
                            message.messageSource + "\n" +
                            message.title + "\n" + message.description + "\n" + message.jumpData;
                    // Uses the stored activity rather than the receiver's context parameter.
                    ToastLogs.show(mContext, msg);
                }
            }
        }
    }


}
