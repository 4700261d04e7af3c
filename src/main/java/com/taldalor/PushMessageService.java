/*
 * Receives messages from the mcssdk push service and hands each message type to the PushService
 * base handling. The SptDataMessage path passes the application context instead of the caller's
 * context.
 */
package com.taldalor;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

/**
 * OPPO ComService
 * 消息服务
 */
public class PushMessageService extends PushService {
    
    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
    }
    
    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context.getApplicationContext(), message);
    }
}
