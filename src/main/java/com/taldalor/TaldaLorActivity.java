/*
 * Turns a tap on a pushed notification into a click event. onCreate reads the extras from the
 * launching Intent and builds a PushMessageModel marked as a clicked notification. If verification
 * passes, it forwards the model through PushMessageManager and then carries out the tap's
 * follow-up action: opening the app, an activity or a web page. The activity has no UI and
 * finishes within the same onCreate call, so each launch handles one Intent.
 */
package com.taldalor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;

/**
 * OPPO使用Activity上报通知状态及启动相应Activity
 */

public class TaldaLorActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 获取相关值
        getDataFromNotification();
        
        // 处理完成，直接Finish
        finish();
    }
    
    /**
     * Any Throwable while reading, verifying or dispatching is swallowed, so a bad Intent only
     * means no event is sent. finish() still runs afterwards.
     */
    private void getDataFromNotification() {
        try {
            // 点击后，开始处理
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            
            // 获取相关配置
            PushMessageModel pm = new PushMessageModel();
            pm.messageSource = "oppo";
            pm.messageType = "key_notification_clicked";
            pm.passThrough = 0;
            pm.messageId = intent.getStringExtra("message_id");
            pm.title = intent.getStringExtra("title");
            pm.description = intent.getStringExtra("description");
            pm.jumpData = intent.getStringExtra("jump_data");
            
            // 设置点击后的操作类型
            try {
                // The action-type extra is mapped only when PushClientConfig.isSupportNewQs() is
                // true. "0" becomes laterAction 1, "1" becomes 2 and "2" becomes 3; any other
                // value leaves laterAction at its default. jumpTo is filled only for 2 and 3.
                if (PushClientConfig.isSupportNewQs()) {
                    String actionType = intent.getStringExtra("oppo_click_action_type");
                    if (TextUtils.equals(actionType, "0")) {
                        pm.laterAction = 1;
                    } else if (TextUtils.equals(actionType, "1")) {
                        pm.laterAction = 2;
                    } else if (TextUtils.equals(actionType, "2")) {
                        pm.laterAction = 3;
                    }
                    
                    // 设置点击需要跳转的URL
                    if (pm.laterAction == 2) {// 打开APP页面
                        pm.jumpTo = intent.getStringExtra("oppo_click_action_activity");
                    } else if (pm.laterAction == 3) {// 打开网页
                        pm.jumpTo = intent.getStringExtra("oppo_click_action_url");
                    }
                }
            } catch (Throwable e) {
            }
            
            // 校验通过，发送消息
            if (PushMessageVerify.oppoMessageVerify(pm)) {
                // jumpData is rewritten only after verification succeeds and before sending, so
                // the dispatched model carries the processed value.
                pm.jumpData = PushMessageVerify.getManufacturerStringResult(pm.jumpData);
                PushMessageManager.getInstance().sendMessage(getApplicationContext(),
                        pm);
                
                // 执行后续动作
                openNotificationLaterAction(intent, pm);
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Reads the action-type extra again, independently of laterAction, so the follow-up also runs
     * when isSupportNewQs() was false. For "1" and "2", a missing target returns without opening
     * anything; other values do nothing.
     */
    private void openNotificationLaterAction(Intent intent, PushMessageModel pm) {
        if (intent == null || pm == null) {
            return;
        }
        
        String actionType = intent.getStringExtra("oppo_click_action_type");
        if (TextUtils.equals(actionType, "0")) {// 唤醒APP
            NotificationUtil.openApp(getApplicationContext(), pm);
        } else if (TextUtils.equals(actionType, "1")) {// 打开APP页面
            String target = intent.getStringExtra("oppo_click_action_activity");
            if (TextUtils.isEmpty(target)) {
                return;
            }
            
            // 跳转地址
            pm.jumpTo = "intent:#Intent;component=" + Uri.encode(target) + ";end";
            NotificationUtil.openAppActivityWithUri(getApplicationContext(), pm);
        } else if (TextUtils.equals(actionType, "2")) {// 打开网页
            String url = intent.getStringExtra("oppo_click_action_url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            
            // 跳转地址
            pm.jumpTo = url;
            NotificationUtil.openSystemWeb(getApplicationContext(), pm);
        }
    }
    
}
